/*
 * Login result callback: the server-issued player ID on success, an error code on failure.
 */
package com.melderel.mobile.powerdogframework;

/**
 * 登录回调，参考错误码
 *
 */
public interface PdLoginCallback {
	/**
	 * 没有此用户或密码错误
	 */
	public static final int ERR_NO_USER_PWD_ERROR = 1;

	void onLoginSuccess(String playerId);
	void onLoginFails(int responseCode);
}
