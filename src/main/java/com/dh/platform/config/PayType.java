package com.dh.platform.config;

/**
 * 支付方式编号与支付渠道名 (渠道名即 com.dh.platform.channel.<名> 的包名, 也是资源名 dh_pay_<名> 的后缀)
 * 1 google, 2 mol, 3 huaweioversea, 4 onestore
 */
public class PayType {
	private static final String[] CHANNELS = {"", "google", "mol", "huaweioversea", "onestore"};

	private final int type;

	public PayType(int type) {
		this.type = type;
	}

	public String getChannel() {
		return type > 0 && type < CHANNELS.length ? CHANNELS[type] : "";
	}
}
