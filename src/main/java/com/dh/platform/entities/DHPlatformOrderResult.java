package com.dh.platform.entities;

/**
 * Description: 服务器订单结果 (result 1 成功, -200 非本SDK的订单)
 */
public class DHPlatformOrderResult {
	private int result;
	private String dh_order;
	private String proId;
	private int price;
	private String currency;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDh_order() {
		return dh_order;
	}

	public void setDh_order(String dh_order) {
		this.dh_order = dh_order;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public String toString() {
		return "DHPlatformOrderResult [result=" + result + ", dh_order=" + dh_order + ", proId=" + proId + ", price="
				+ price + ", currency=" + currency + "]";
	}
}
