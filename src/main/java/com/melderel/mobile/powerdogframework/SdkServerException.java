/*
 * Checked exception that HttpRequestUtil throws for non-200 responses, transport errors and JSON
 * parse failures; its constructors mirror Exception's.
 */
package com.melderel.mobile.powerdogframework;

/**
 * sdk服务器访问异常
 *
 */
public class SdkServerException extends Exception {
	public SdkServerException()
	{
		super();
	}

	public SdkServerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SdkServerException(String detailMessage) {
		super(detailMessage);
	}

	public SdkServerException(Throwable throwable) {
		super(throwable);
	}
	
}
