package com.telvato.vo;

/**
 * 订单数据：渠道支付结果回传给游戏
 */
public class OrderVo {
	private String orderId; // 订单号
	private float orderAmount; // 订单金额
	private String itemId; // 计费点id
	private int diamondBeforePay; // 充值前角色钻石数量

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getDiamondBeforePay() {
		return diamondBeforePay;
	}

	public void setDiamondBeforePay(int diamondBeforePay) {
		this.diamondBeforePay = diamondBeforePay;
	}
}
