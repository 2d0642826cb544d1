/*
 * Subclass of BeeCallback that adds no members of its own.
 */
package com.melderel.mobile.powerdogframework;

import com.BeeFramework.model.BeeCallback;

public class RequestAjaxCallback extends BeeCallback {
}
