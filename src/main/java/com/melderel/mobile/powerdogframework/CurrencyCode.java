package com.melderel.mobile.powerdogframework;

/**
 * 货币类型
 *
 */
public class CurrencyCode {
	/**
	 * 美元
	 */
	public static final String CURRENCY_CODE_USD = "USD";
	/**
	 * 欧元
	 */
	public static final String CURRENCY_CODE_EUR = "EUR";
}
