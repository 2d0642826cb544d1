/*
 * Payment result callback; a failure passes an integer error code.
 */
package com.melderel.mobile.powerdogframework;

/**
 * 支付回调，可能的错误码
 *
 */
public interface PdPayCallback {
	/**
	 * 余额不足
	 */
	public static final int ERR_NO_BALANCE = 0;


	void onPaySuccess();
	void onPayFails(int responseCode);
}
