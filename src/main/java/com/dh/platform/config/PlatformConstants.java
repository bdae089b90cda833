package com.dh.platform.config;

/**
 * 平台常量, 以及登录方式 / 支付方式编号与渠道名的对应
 */
public class PlatformConstants extends com.dh.platform.constants.PlatformConstants {

	/**
	 * 登录方式编号与登录渠道名: 1 google, 2 facebook, 5 naver, 6 esoul; 未知为 -2
	 */
	public static class LoginType {
		private static final String[] CHANNELS = {"", "google", "facebook", "", "", "naver", "esoul"};

		private final int type;

		public LoginType() {
			this(-2);
		}

		public LoginType(int type) {
			this.type = type;
		}

		public String getChannel() {
			return type > 0 && type < CHANNELS.length ? CHANNELS[type] : "";
		}

		public int fromChannel(String channel) {
			for (int i = 1; i < CHANNELS.length; i++) {
				if (CHANNELS[i].length() > 0 && CHANNELS[i].equals(channel)) {
					return i;
				}
			}
			return -2;
		}
	}

	/** 支付方式编号与支付渠道名, 见 com.dh.platform.config.PayType */
	public static class PayType extends com.dh.platform.config.PayType {
		public PayType(int type) {
			super(type);
		}
	}
}
