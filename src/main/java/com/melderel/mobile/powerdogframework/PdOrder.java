package com.melderel.mobile.powerdogframework;

import java.math.BigDecimal;

/**
 * 订单，sdk支付时，生成以及支付查询的参数
 *
 */
public class PdOrder {
	/**
	 * sdk返回的订单号（orderId）， 字符串类型
	 * cpOrderId是sdk支付时的参数
	 * orderId是sdk支付成功后返回的订单号，支付查询的参数
	 */
	public String orderId;
	
	/**
	 * cp自己的订单号（cpOrderId）， 字符串类型
	 */
	public String cpOrderId;
	
	/**
	 * 扩展数据，字符串类型(简单说更详细的订单)
	 */
	public String ext;
	
	/**
	 * 用户id，字符串类型
	 */
	public String playerId;
	
	/**
	 * 游戏id，字符串类型
	 */
	public String gameId;
	
	/**
	 * 物品数量
	 */
	public Integer itemCount;
	
	/**
	 * 物品名称
	 */
	public String itemName;
	
	/**
	 * 支付总额
	 */
	public BigDecimal amount;
	
	/**
	 * 货币类型
	 */
	public String currencyCode;
}
