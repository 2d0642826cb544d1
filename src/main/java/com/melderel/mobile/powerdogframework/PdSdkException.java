/*
 * Unchecked SDK exception whose four constructors mirror RuntimeException's, taking an optional
 * message and cause, so callers need not declare it.
 */
package com.melderel.mobile.powerdogframework;

public class PdSdkException extends RuntimeException {
	public PdSdkException() {
		super();
	}

	public PdSdkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PdSdkException(String detailMessage) {
		super(detailMessage);
	}

	public PdSdkException(Throwable throwable) {
		super(throwable);
	}
}
