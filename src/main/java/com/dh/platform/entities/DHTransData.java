package com.dh.platform.entities;

/**
 * Description: 订单数据 (TransDatabase 的 dh_transdata / dh_order 行, 及补单上传的内容)
 */
public class DHTransData {
	private int id;
	private String gameid;
	private String areaid;
	private String userid;
	private String username;
	private String roleid;
	private String proid;
	private String proname;
	private String pronum;
	private String price;
	private String channel;
	private String memo;
	private String sdkmemo;
	private String payurl;

	/** 点魂订单号 */
	public String dhorder;
	public boolean isSDKOrder;
	public String currency;
	public int region;
	public String remark;
	/** 补单剩余的重试次数 */
	public int retryCount = 20;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getPronum() {
		return pronum;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSdkmemo() {
		return sdkmemo;
	}

	public void setSdkmemo(String sdkmemo) {
		this.sdkmemo = sdkmemo;
	}

	public String getPayurl() {
		return payurl;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	/** 订单信息 (缓存的订单结果, 以 dh_order 为键) */
	public DHPlatformOrderResult getOrderInfo() {
		DHPlatformOrderResult result = new DHPlatformOrderResult();
		result.setDh_order(dhorder);
		result.setProId(proid);
		result.setCurrency(currency);
		try {
			result.setPrice(Integer.parseInt(price));
		} catch (Exception e) {
			result.setPrice(0);
		}
		return result;
	}

	@Override
	public String toString() {
		return "DHTransData [id=" + id + ", dhorder=" + dhorder + ", isSDKOrder=" + isSDKOrder + ", gameid=" + gameid + ", areaid=" + areaid
				+ ", userid=" + userid + ", roleid=" + roleid + ", proid=" + proid + ", pronum=" + pronum + ", price=" + price
				+ ", channel=" + channel + ", currency=" + currency + ", region=" + region + ", retryCount=" + retryCount + "]";
	}
}
