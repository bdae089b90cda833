package com.dh.platform.config;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.TransCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.pay.OrderRequestBuilder;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.utils.TransDatabase;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Description: 平台的登录状态, 以及各渠道共用的服务器接口 (第三方登录校验, 下单, 订单校验, 补单, 支付方式列表)
 */
public class PlatformClient {
	/** 第三方账号关联时附带的数据 (cpdata) */
	public String ssoExtra = "";

	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}

	public boolean isLogin() {
		return loginResult.isLogin();
	}

	/** 登录失效 (token 校验失败) */
	public void onLoginInvalid() {
		Log.d("login invalid");
		clearLoginState();
	}

	public void clearLoginState() {
		loginResult.clear();
	}

	public void clearLoginInfo() {
		clearLoginState();
	}

	/**
	 * 第三方登录后到服务器校验登录 (服务器按渠道建立或找到点魂账号): DHAPI.loginCheck (channel, cpdata, appid ...),
	 * 答 {result: 1, uid, uname, token, sign, timestamp, logintype, region, memo[, userinfo]}; 其他 result 交给 onFailed(result, 原文)
	 */
	public void loginWithChannel(final Activity activity, int channelId, String cpdata, final LoginCallback callback) {
		DHAPI.loginCheck(activity, channelId, cpdata, null, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jobj = DHJsonUtils.fromJson(t);
				if (jobj == null || jobj.optInt("result") != 1) {
					callback.onFailed(jobj == null ? -1 : jobj.optInt("result"), t);
					return;
				}
				loginResult.clear();
				loginResult.token = jobj.optString("token");
				loginResult.sign = jobj.optString("sign");
				loginResult.timestamp = jobj.optString("timestamp");
				loginResult.memo = jobj.optString("memo");
				loginResult.region = jobj.optString("region");
				loginResult.logintype = jobj.optString("logintype");
				if (PlatformConstants.LOGIN_TYPE_QUICK_VISITOR.equals(loginResult.logintype)) {
					loginResult.mobileinfo = jobj.optString("uname");
					loginResult.guestid = jobj.optString("uid");
				} else {
					loginResult.accountid = jobj.optString("uid");
					loginResult.account = jobj.optString("uname");
				}
				if (jobj.has("userinfo")) {
					loginResult.userinfo = String.valueOf(jobj.opt("userinfo"));
				}
				callback.onResult(loginResult);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailed(errorNo, strMsg);
			}
		});
	}

	/** google 登录校验: 登录信息作为 cpdata */
	public void verifyLogin(Activity activity, int channelId, String cpdata, JsonObject loginInfo, LoginCallback callback) {
		loginWithChannel(activity, channelId, DHTextUtils.isEmpty(cpdata) ? loginInfo.toString() : cpdata, callback);
	}

	/** facebook 登录校验: 登录信息作为 cpdata */
	public void channelLogin(Activity activity, int channelId, String cpdata, JsonObject loginInfo, LoginCallback callback) {
		loginWithChannel(activity, channelId, DHTextUtils.isEmpty(cpdata) ? loginInfo.toString() : cpdata, callback);
	}

	/**
	 * 向服务器下单 (POST 到 DHUrl.getRequestOrderUrl, 订单各列为参数), 答 {result: 1, dhorder}; 订单保存在 TransDatabase (dh_order)
	 */
	public void createOrder(final Activity activity, DHPlatformPayInfo payInfo, final TransCallback callback) {
		final DHTransData data = OrderRequestBuilder.createOrder(activity, payInfo.getSdk_memo(), payInfo);
		DHHttpUtils.post(activity, data.getPayurl(), orderParams(data), new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jobj = DHJsonUtils.fromJson(t);
				if (jobj != null && jobj.optInt("result") == 1 && !DHTextUtils.isEmpty(jobj.optString("dhorder"))) {
					data.dhorder = jobj.optString("dhorder");
					data.isSDKOrder = true;
					TransDatabase.getInstance(activity).saveOrder(data);
					callback.onResult(data);
				} else {
					callback.onFailed(jobj == null ? -1 : jobj.optInt("result"), t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailed(errorNo, strMsg);
			}
		});
	}

	/** 校验未消耗的购买 (非本SDK的订单答 -200) */
	public void checkTransOrder(Activity activity, DHTransData data, OrderCallback callback) {
		postOrder(activity, data, false, true, callback);
	}

	/** 支付完成后校验订单 */
	public void verifyOrder(Activity activity, DHTransData data, OrderCallback callback) {
		postOrder(activity, data, true, true, callback);
	}

	/** 校验没有本地订单记录的支付 */
	public void verifyPayOrder(Activity activity, DHPlatformPayInfo payInfo, OrderCallback callback) {
		DHTransData data = OrderRequestBuilder.createOrder(activity, payInfo.getSdk_memo(), payInfo);
		postOrder(activity, data, true, true, callback);
	}

	/** 补单上传 */
	public void uploadOrder(Context context, DHTransData data, boolean showDialog, boolean printLog, OrderCallback callback) {
		postOrder(context, data, showDialog, printLog, callback);
	}

	/** 向服务器查询可用的支付方式 (DHOverseaPayInfo json) */
	public void requestPayList(Activity activity, DHPlatformPayInfo payInfo, DHHttpCallBack<String> callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "getpaylist");
		params.put("appid", DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId") + "");
		params.put("channel", ChannelHelper.getChannelId(activity) + "");
		params.put("userid", String.valueOf(payInfo.getUid()));
		params.put("areaid", payInfo.getAreaId() + "");
		params.put("proid", String.valueOf(payInfo.getProId()));
		params.put("price", payInfo.getPrice() + "");
		params.put("currency", String.valueOf(payInfo.getCurrency()));
		params.put("region", payInfo.getRegion() + "");
		DHHttpUtils.get(activity, DHUrl.getOverseaPayUrl(activity), params, callback);
	}

	/** 订单校验/上传: POST 到订单的 payurl (否则 DHUrl.getOrderUrl), action=verify 与订单各列; 答 DHPlatformOrderResult 的 json, result 1 为成功 */
	private void postOrder(Context context, DHTransData data, boolean showDialog, boolean printLog, final OrderCallback callback) {
		String url = DHTextUtils.isEmpty(data.getPayurl()) ? DHUrl.getOrderUrl(context) : data.getPayurl();
		ConcurrentHashMap<String, String> params = orderParams(data);
		params.put("action", "verify");
		DHHttpUtils.post(context, url, params, new DHHttpCallBack<String>(context, showDialog, printLog) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DHPlatformOrderResult result = DHJsonUtils.fromJson(t, DHPlatformOrderResult.class);
				if (result != null && result.getResult() == 1) {
					callback.onResult(result);
				} else {
					callback.onFailed(result == null ? -1 : result.getResult(), t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailed(errorNo, strMsg);
			}
		});
	}

	private static ConcurrentHashMap<String, String> orderParams(DHTransData data) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		put(params, "dhorder", data.dhorder);
		put(params, "gameid", data.getGameid());
		put(params, "areaid", data.getAreaid());
		put(params, "userid", data.getUserid());
		put(params, "username", data.getUsername());
		put(params, "roleid", data.getRoleid());
		put(params, "proid", data.getProid());
		put(params, "proname", data.getProname());
		put(params, "pronum", data.getPronum());
		put(params, "price", data.getPrice());
		put(params, "channel", data.getChannel());
		put(params, "memo", data.getMemo());
		put(params, "sdkmemo", data.getSdkmemo());
		put(params, "currency", data.currency);
		put(params, "remark", data.remark);
		params.put("region", data.region + "");
		return params;
	}

	private static void put(ConcurrentHashMap<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}
