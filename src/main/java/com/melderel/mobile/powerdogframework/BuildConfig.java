package com.melderel.mobile.powerdogframework;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
