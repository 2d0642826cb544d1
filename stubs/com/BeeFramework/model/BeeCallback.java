package com.BeeFramework.model;

/** Stand-in for BeeFramework's callback, served by no registry: nothing here calls into it. */
public class BeeCallback {
}
