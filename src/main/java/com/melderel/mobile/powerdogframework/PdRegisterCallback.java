/*
 * Registration result callback: the new player ID on success, an error code on failure.
 */
package com.melderel.mobile.powerdogframework;

/**
 * 注册回调，参考错误码
 *
 */
public interface PdRegisterCallback {
	void onRegisterSuccess(String playerId);
	void onRegisterFails(int responseCode);
}
