/*
 * Order-check callback: paid, not paid with a code, or a server failure reported through onError.
 */
package com.melderel.mobile.powerdogframework;

/**
 * 支付回调，可能的错误码
 *
 */
public interface ValidateOrderPaymentCallback {
	/**
	 * 未支付
	 * 
	 */
	public static final int ERR_NO_BALANCE = 0;


	void onError(int responseCode);
	void onPaySuccess();
	void onPayFails(int responseCode);
}
