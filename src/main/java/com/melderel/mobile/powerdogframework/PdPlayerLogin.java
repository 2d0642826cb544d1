/*
 * Login credentials holder whose setters turn null into an empty string and trim whitespace, so
 * the getters never return null once a value has been set.
 */
package com.melderel.mobile.powerdogframework;

public class PdPlayerLogin {
	private String useName;

	private String password;

	public String getUserName() {
		return useName;
	}

	public void setUserName(String useName) {
		if (useName == null) {
			useName = "";
		}
		useName = useName.trim();
		this.useName = useName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password == null) {
			password = "";
		}
		password = password.trim();
		this.password = password;
	}
}
