/*
 * Routes login, pay, logout, exit and Activity lifecycle calls to per-channel IDHPlatformUnion
 * instances obtained from ChannelHelper. init must run first. It reads the configuration bundle
 * and builds the logintype and paytype arrays, either from a previously saved server list or from
 * bundle values. It then initialises each listed channel and starts two HTTP fetches that only
 * save their replies. Each public entry point overwrites the shared mActivity and mDhsdkCallback,
 * so results go to the most recent caller. mCurrentUnion holds the channel last chosen and
 * receives forwarded lifecycle events, and the floating ball is used only when showCenter() holds.
 */
package com.dh.platform.channel.dh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.entities.DHSigninInit;
import com.dh.platform.channel.dh.ui.DHOverseaPayDialog;
import com.dh.platform.channel.dh.ui.DHPayListFragment;
import com.dh.platform.channel.dh.ui.DHSigninCrossDialog;
import com.dh.platform.channel.dh.ui.DHSigninHistoryDialog;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.config.PlatformConstants;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.floatball.FloatBallManager;
import com.dh.server.DHUrl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared instance created eagerly in a static field; the private constructor keeps
 * getInstance as the only way to reach it.
 */
public class DHPlatform2dh extends IDHPlatformUnion {
	/**
	 * Activity from the latest init, login, pay, logout or exit call; onDestroy sets it to null.
	 */
	private Activity mActivity;
	/**
	 * Callback of the latest caller; local failures and relayed channel results are delivered
	 * here, read at the moment each result arrives.
	 */
	private IDHSDKCallback mDhsdkCallback;
	private DHSigninCrossDialog mCrossDialog;
	/**
	 * Channel picked by singleLogin, singleLogout, singlePay or querySkus, or set through
	 * updateUnion; lifecycle events and doExit go to it when it is non-null.
	 */
	public IDHPlatformUnion mCurrentUnion;

	/**
	 * Passed to the cross dialog; the bundle path reads dh_guest (default true), while the server
	 * path only ever sets it to true.
	 */
	public boolean hasGuest;
	/**
	 * Numeric login type codes kept as strings and parsed with Integer.valueOf when used; null
	 * until init fills it.
	 */
	public String[] logintype;
	/**
	 * Numeric pay type codes kept as strings; stays null if init stops early because dh_payType is
	 * 0 or missing.
	 */
	public String[] paytype;
	/**
	 * Role level threshold for payAll; the default -1 lets every role level of 0 or above pass.
	 */
	private int mol_open_lever = -1;
	/**
	 * Raw dh_center flag; callers use showCenter(), which also requires the channel name to be dh.
	 */
	private boolean showCenter = true;
	private String channel = "";

	private static DHPlatform2dh mDHPlatform2Dh = new DHPlatform2dh();

	private DHPlatform2dh() {
	}

	public static DHPlatform2dh getInstance() {
		return mDHPlatform2Dh;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public IDHSDKCallback getDHSDKCallback() {
		return mDhsdkCallback;
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}

	@Override
	public void updateUnion(IDHPlatformUnion union) {
		// Lets outside code choose which channel receives lifecycle events and doExit.
		mCurrentUnion = union;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		// The same configuration bundle feeds every local setting read in this method.
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        showCenter = bundle.getBoolean("dh_center", true);
        channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");

		// Types are applied from saved or bundle data before the fetches below. Those fetches only
		// store their replies and do not rebuild logintype or paytype during this run.
		initLoginTypeFromLocal(bundle);
		initPayTypeFromLocal(bundle);

		// Bundle.getInt yields 0 when dh_appId is absent, and that 0 is then sent in both
		// requests.
		int appId = bundle.getInt("dh_appId");
		fetchLoginType(appId);

		int platform = bundle.getInt("dh_platform");
		fetchPayType(appId, platform);

        // The click listener captures the current mActivity field when clicked, not the activity
        // passed in here.
        if (showCenter()) {
            FloatBallManager.getInstance(mActivity).show2(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCenter(mActivity);
                }
            });
        }
    }

	/**
	 * 支付方式查询
	 * <p/>
	 * 请求参数：
	 * <p/>
	 * actiontype=1 支付方式查询标志 gameid=appid:platform 游戏id（游戏gameid:平台sdk类型）
	 *
	 * @param appId
	 */
	private void fetchPayType(int appId, int platform) {
		// gameid joins appId and platform with a colon, e.g. appId 100 and platform 2 give 100:2.
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(2);
		params.put("actiontype", "1");
		params.put("gameid", appId + ":" + platform);

		// The reply body is logged and given unparsed to savePayTypes; a failure only reaches the
		// base callback and leaves paytype unchanged.
		DHHttpUtils.get(mActivity, DHUrl.payTypeUrl(mActivity), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d(s);
				DHSigninInit signinInit = new DHSigninInit();
				signinInit.savePayTypes(mActivity, s);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}, 3, 1);
	}

	private void fetchLoginType(final int appId) {
		Log.i("use config url : " + DHUrl.appDomesticUrl(mActivity));

		// A null parse result is ignored; otherwise the parsed DHSigninInit is saved together with
		// appId.
		DHHttpUtils.get(mActivity, DHUrl.appCfgUrl(mActivity), null, new DHHttpCallBack<String>(mActivity, false, false) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				DHSigninInit signinInit = DHJsonUtils.fromJson(s, DHSigninInit.class);
				if (signinInit != null) {
					signinInit.saveInitInfo(mActivity, appId);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}, 3, 1);
	}

	/**
	 * 从本地读取支付相关参数
	 *
	 * @param bundle
	 */
	private void initPayTypeFromLocal(Bundle bundle) {
		// 读取上次保存的支付方式
		String payType = DHSigninCfg.queryPayType(mActivity);
		// A saved server list takes priority; the bundle's dh_payType is read only when nothing
		// was saved.
		if (DHTextUtils.isEmpty(payType)) {
			// 从本地读取渠道配置
			String types = bundle.getString("dh_payType");
			Log.d("paytype: " + types);
			// dh_payType may be stored as a string or an int. When the string is empty the int is
			// tried, and 0 (also the result when the key is absent) reports success with a warning
			// and returns with paytype still null.
			if (DHTextUtils.isEmpty(types)) {
				types = String.valueOf(bundle.getInt("dh_payType"));
				if ("0".equals(types)) {
					callbackOk(0, "warning! you don't open pay");
					return;
				}
			}
			// Bundle values use | as separator, e.g. 3|5 gives [3, 5]; a value without | becomes a
			// one-element array.
			paytype = types.contains("|") ? types.split("\\|") : new String[]{types};
			// The threshold is read only on this bundle path; a saved server list leaves
			// mol_open_lever at its current value.
			mol_open_lever = bundle.getInt("Mol_Open_Level", -1);
			initPay();
		} else {
			initPayTypeFromServer(payType);
		}
	}

	/**
	 * 使用接口返回的支付方式
	 *
	 * @param types
	 */
	private synchronized void initPayTypeFromServer(String types) {
		// Server lists use commas instead of the bundle's |, e.g. 3,5 gives [3, 5].
		paytype = types.contains(",") ? types.split(",") : new String[]{types};
		initPay();
	}

	/**
	 * 初始化所有支付方式
	 */
	private void initPay() {
		Log.d("init pay : " + paytype);
		if (paytype.length < 1) {
			callbackFail(0, "no paytype defined");
		} else {
			for (String type : paytype) {
				// Each entry must be numeric: Integer.valueOf throws NumberFormatException on
				// anything else, and that aborts the rest of init.
				PlatformConstants.PayType payType = new PlatformConstants.PayType(Integer.valueOf(type));
				String channelName = payType.getChannel();

				// Codes whose channel has no instance are skipped without a report; each found
				// channel's initPay results are relayed to the caller's callback.
				IDHPlatformUnion dhPlatformUnion = ChannelHelper.getChannelInstance(channelName);
				if (dhPlatformUnion != null) {
					dhPlatformUnion.initPay(mActivity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							Log.d("initPay-onDHSDKResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", resultData:" + resultData);
							if (mDhsdkCallback != null) {
								mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 初始化所有登录方式
	 */
	private void initLoginChannels() {
		if (logintype.length < 1) {
			callbackFail(0, "no logintype defined");
		} else {
			// Unlike initPay, login init results are only logged and never reach mDhsdkCallback.
			for (String type : logintype) {
				PlatformConstants.LoginType loginType = new PlatformConstants.LoginType(Integer.valueOf(type));
				String channelName = loginType.getChannel();

				IDHPlatformUnion dhPlatformUnion = ChannelHelper.getChannelInstance(channelName);
				if (dhPlatformUnion != null) {
					dhPlatformUnion.initLogin(mActivity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							Log.d("initLogin-onDHSDKResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", resultData:" + resultData);
						}
					});
				}
			}
		}
	}

	/**
	 * Throughout this class, result code 0 means success and 1 means failure; both helpers do
	 * nothing when no callback is set.
	 */
	private void callbackOk(int requestCode, String msg) {
		Log.d("callbackOk, request:" + requestCode + ", result:" + msg);
		if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(requestCode, 0, msg);
		}
	}

	private void callbackFail(int requestCode, String msg) {
		Log.d("callbackFail, request:" + requestCode + ", result:" + msg);
		if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(requestCode, 1, msg);
		}
	}

	/**
	 * 从本地读取渠道相关登录参数
	 *
	 * @param bundle
	 */
	private void initLoginTypeFromLocal(Bundle bundle) {
		// 读取上次保存的登录方式
		String loginChannels = DHSigninCfg.queryOauthValue(mActivity);
		if (DHTextUtils.isEmpty(loginChannels)) {
			// 从本地读取渠道配置
			hasGuest = bundle.getBoolean("dh_guest", true);
			// The default 6 covers an absent key, and the emptiness check below also maps a
			// present but empty value to 6.
			String types = bundle.getString("dh_signinType", "6");
			if(TextUtils.isEmpty(types)) {
			    types = "6";
            }
			Log.d("logintype: " + types);
			logintype = types.contains("|") ? types.split("\\|") : new String[]{types};
			initLoginChannels();
		} else {
			initLoginTypeFormServer(loginChannels);
		}
	}

	/**
	 * 使用接口返回的登录方式
	 *
	 * @param loginChannels
	 */
	private synchronized void initLoginTypeFormServer(@NonNull String loginChannels) {
		Log.d("loginChannels: " + loginChannels);
		// Substring test on the raw JSON text, so any entry whose text contains guest turns the
		// flag on.
		if (loginChannels.contains("guest")) {
			hasGuest = true;
		}
		// Parsed as a JSON string array. Each name goes through fromChannel and names that return
		// -2 are dropped, so three names with one unknown yield a two-element logintype.
		String[] channels = DHJsonUtils.fromJson(loginChannels, String[].class);

		ArrayList<String> logins = new ArrayList<String>();
		PlatformConstants.LoginType loginType = new PlatformConstants.LoginType();

		for (String channel : channels) {
			int loginInt = loginType.fromChannel(channel);
			if (-2 != loginInt) {
				logins.add(loginInt + "");
			}
		}

		logintype = new String[logins.size()];
		logintype = logins.toArray(logintype);
		initLoginChannels();
	}

	@Override
	public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		// A stored login type other than -2, the value logout writes, goes straight to that
		// channel's history dialog. Otherwise the multi-choice dialog is shown, but only if any
		// login types exist.
		int loginType = ChannelHelper.getLoginType(mActivity);
		if (-2 != loginType) {
			singleLogin(loginType);
		} else if (logintype == null || logintype.length == 0) {
			callbackFail(1, "no logintype defined");
		} else {
			showSigninCrossDialog();
		}
	}

	/**
	 * 展示多个登录方式
	 */
	private void showSigninCrossDialog() {
		Log.d("showSigninCrossDialog->hasGuest:" + hasGuest);
		Log.d("showSigninCrossDialog->logintype:" + logintype);
		// The dialog is built once and reused, so it keeps the logintype and hasGuest it was
		// created with until onDestroy clears mCrossDialog.
		if (mCrossDialog == null) {
			mCrossDialog = DHSigninCrossDialog.newInstance(logintype, hasGuest);
		}
		// Every result is forwarded; showFloatBallAfterLogin acts only on request 1 with result 0.
		mCrossDialog.setDHSDKCallback(1, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				showFloatBallAfterLogin(requestCode, resultCode);

				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
				}
			}
		});
		mCrossDialog.showDialog(mActivity, "dh_cross_dialog");
	}

	/**
	 * 展示单个登录方式
	 *
	 * @param type
	 */
	private void singleLogin(int type) {
		// mCurrentUnion is set before the dialog opens, so lifecycle events reach this channel
		// even if the login is later abandoned.
		mCurrentUnion = getLoginUnion(type);
		if (mCurrentUnion != null) {
			DHSigninHistoryDialog historyDialog = DHSigninHistoryDialog.newInstance(type);
			historyDialog.setDHSDKCallback(1, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
					showFloatBallAfterLogin(requestCode, resultCode);

					// Only success is forwarded to the caller; any other result falls back to the
					// cross dialog so another login type can be chosen.
					if (resultCode == 0) {
						if (mDhsdkCallback != null) {
							mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
						}
					} else {
						showSigninCrossDialog();
					}
				}
			});
			historyDialog.showDialog(mActivity, "dh_history_dialog");
		} else {
			callbackFail(1, "fail to init platform");
		}
	}

	/**
	 * After a successful login (request 1, result 0) with the center enabled, this calls
	 * detachActivity, the same call showFloat makes.
	 */
	private void showFloatBallAfterLogin(int requestCode, int resultCode) {
		if(showCenter()) {
			if (requestCode == 1 && resultCode == 0) {
				FloatBallManager.getInstance(mActivity).detachActivity(mActivity);
			}
		}
	}

    /**
     * Hides the ball only for a successful logout, i.e. request 4 with result 0.
     */
    private void hideFloatBallAfterLogout(int requestCode, int resultCode) {
        if(showCenter()) {
            if (requestCode == 4 && resultCode == 0) {
                FloatBallManager.getInstance(mActivity).hide();
            }
        }
    }

	@Override
	public void pay(final Activity activity, final DHPlatformPayInfo dhsdkPayInfo, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// The server pay list is tried first. A parse error, an empty list or an HTTP failure all
		// fall back to payOld, which uses the paytype built at init.
		DHPlatform.getInstance().getSDKCfg().requestPayList(activity, dhsdkPayInfo, new DHHttpCallBack<String>(activity, false) {
			@Override
			public void onSuccess(final String json) {
				Log.d(json);
				Gson gson = new Gson();
				try {
					DHOverseaPayInfo payInfo = gson.fromJson(json, DHOverseaPayInfo.class);
					if (payInfo != null && payInfo.payList != null && payInfo.payList.size() > 0) {
						// Sorting comes before names are collected, so the types array follows
						// ascending sort values.
						Collections.sort(payInfo.payList, new ComparatorPayItem());
						// Several items open the list dialog with their payName values and the
						// full payInfo. A single item with typeId 0 pays through the channel named
						// by its payName. Any other single item opens a web page.
						if (payInfo.payList.size() != 1) {
							String[] types = new String[payInfo.payList.size()];
							for (int i = 0; i < payInfo.payList.size(); i++) {
								types[i] = payInfo.payList.get(i).payName;
							}
							showPayList(activity, dhsdkPayInfo, types, payInfo, dhsdkCallback);
						} else if (payInfo.payList.get(0).typeId == 0) {// 本地
							IDHPlatformUnion dhPlatformUnion = ChannelHelper.getChannelInstance(payInfo.payList.get(0).payName);
							if (dhPlatformUnion != null) {
								dhPlatformUnion.pay(activity, dhsdkPayInfo, dhsdkCallback);
							} else {
								callbackFail(2, "fail to init platform");
							}
						} else {// 网页
							// Builds the web pay URL by appending order fields to linkUrl; user
							// name, product name, memo, remark and sdk memo are Uri-encoded, and
							// sign, Ip and cpOrderId are sent with empty values.
							String url = payInfo.payList.get(0).linkUrl +
									"&token=" + CacheManager.getString("token") +
									"&areaId=" + dhsdkPayInfo.getAreaId() + "&userId=" + dhsdkPayInfo.getUid()
									+ "&userName=" + Uri.encode(dhsdkPayInfo.getUname()) +
									"&roleId=" + dhsdkPayInfo.getRoleId() + "&proId=" + dhsdkPayInfo.getProId()
									+ "&proName=" + Uri.encode(dhsdkPayInfo.getProName()) +
									"&price=" + dhsdkPayInfo.getPrice() + "&memo=" + Uri.encode(dhsdkPayInfo.getMemo())
									+ "&remark=" + Uri.encode(dhsdkPayInfo.getRemark()) + "&channel=" + ChannelHelper.getChannelId(getActivity()) +
									"&proNum=" + dhsdkPayInfo.getProNum() + "&gameId=" + CacheManager.getString("dh_appId")
									+ "&region=" + dhsdkPayInfo.getRegion() + "&country=vietnam" +
									"&currency=" + dhsdkPayInfo.getCurrency() + "&sign=" + "&Ip="
									+ "&platformId=1" + "&sdkMemo=" + Uri.encode(dhsdkPayInfo.getSdk_memo()) + "&cpOrderId=";
							// The dialog is shown before its callback is attached; the callback
							// dismisses it after reporting.
							final DHPayWebDialog dialog = DHPayWebDialog.newInstance(url);
                            dialog.showDialog(getActivity(), "hpay");
                            dialog.setDHSDKCallback(new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                                    Log.d("result " + requestCode + " " + resultCode + "  " + result);
                                    // Result code 100 with text containing success becomes pay
                                    // success (2, 0). Every other outcome becomes (2, 1) with the
                                    // text prefixed by pay error.
                                    if (resultCode == 100) {
                                        if (result.contains("success")) {
                                            if (mDhsdkCallback != null) {
                                                mDhsdkCallback.onDHSDKResult(2, 0, result);
                                            }
                                        } else if (mDhsdkCallback != null) {
                                            mDhsdkCallback.onDHSDKResult(2, 1, "pay error " + result);
                                        }
                                    } else if (mDhsdkCallback != null) {
                                        mDhsdkCallback.onDHSDKResult(2, 1, "pay error " + result);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
					} else {
						Log.d("DHOverseaPayInfo payInfo is null");
						payOld(activity, dhsdkPayInfo, dhsdkCallback);
					}
				} catch (JsonSyntaxException e) {
					Log.d("json error " + e.toString());
					payOld(activity, dhsdkPayInfo, dhsdkCallback);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				payOld(activity, dhsdkPayInfo, dhsdkCallback);
			}
		});
	}

	/**
	 * Orders pay items ascending by sort, e.g. sort 2 against 5 returns -3 so the first item comes
	 * first.
	 */
	public class ComparatorPayItem implements Comparator<DHOverseaPayInfo.PayItem> {
		@Override
		public int compare(DHOverseaPayInfo.PayItem arg0, DHOverseaPayInfo.PayItem arg1) {
			return arg0.sort - arg1.sort;
		}
	}

	/**
	 * Fallback that uses the init-time paytype. More than one type needs plugin version 1.14 or
	 * later for the list dialog, exactly one pays directly through singlePay, and an empty array
	 * fails.
	 */
	private void payOld(Activity activity, final DHPlatformPayInfo dhsdkPayInfo, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		if (paytype == null) {
			mDhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
		} else if (paytype.length > 1) {
			if (DHPlatform.getInstance().pluginVersion() >= 1.14f) {
                showPayList(activity, dhsdkPayInfo, paytype, null, dhsdkCallback);
			} else {
				callbackFail(2, "pay list not supported");
			}
		} else if (paytype.length == 1) {
			singlePay(dhsdkPayInfo);
		} else if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
		}
	}

	@Override
	public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback dhsdkCallback) {
		// Uses only the first pay type and requires init to have filled paytype; failures are
		// reported to the passed callback with request code 20.
		int type = Integer.valueOf(paytype[0]);
		mCurrentUnion = getPayUnion(type);
		if (mCurrentUnion != null) {
			mCurrentUnion.querySkus(activity, skus, dhsdkCallback);
		} else {
			dhsdkCallback.onDHSDKResult(20, 1, "fail to init platform");
		}
	}

	/**
	 * oPayInfo is null when called from payOld and holds the server list when called from pay.
	 */
	private void showPayList(Activity activity, DHPlatformPayInfo dhsdkPayInfo, String[] pateType, DHOverseaPayInfo oPayInfo, IDHSDKCallback dhsdkCallback) {
        DHPayListFragment mPayListDialog = DHPayListFragment.newInstance(pateType);
		if (mPayListDialog != null) {
			mPayListDialog.setPayInfo(dhsdkPayInfo);
			mPayListDialog.setCallback(dhsdkCallback);
			mPayListDialog.setOPayInfo(oPayInfo);
			mPayListDialog.showDialog(activity);
		}
	}

	/**
	 * Chooses the dialog flag by role level, e.g. level 10 against a threshold of 15 passes false,
	 * while level 15 passes true.
	 */
	private void payAll(DHPlatformPayInfo dhsdkPayInfo) {
		DHOverseaPayDialog payDialog;
		if (dhsdkPayInfo.getRoleLevel() >= mol_open_lever) {
			payDialog = new DHOverseaPayDialog(mActivity, true);
		} else {
			payDialog = new DHOverseaPayDialog(mActivity, false);
		}
		payDialog.setIDHSDKCallback(mDhsdkCallback);
		payDialog.setPayInfo(dhsdkPayInfo);
		payDialog.show();
	}

	private void singlePay(DHPlatformPayInfo dhsdkPayInfo) {
		// Only the first entry is used; payOld calls this only when the array holds exactly one
		// entry.
		int type = Integer.valueOf(paytype[0]);
		mCurrentUnion = getPayUnion(type);
		if (mCurrentUnion != null) {
			mCurrentUnion.pay(mActivity, dhsdkPayInfo, mDhsdkCallback);
		} else {
			callbackFail(2, "fail to init platform");
		}
	}

	/**
	 * Maps a pay type code to a channel name, then to that channel's instance; returns null when
	 * ChannelHelper has none.
	 */
	private IDHPlatformUnion getPayUnion(int type) {
		PlatformConstants.PayType payType = new PlatformConstants.PayType(type);
		String channelName = payType.getChannel();
		return ChannelHelper.getChannelInstance(channelName);
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// A stored login type sends the logout to that channel. Otherwise the local state is
		// cleared and success is reported at once.
		int loginType = ChannelHelper.getLoginType(mActivity);
		if (-2 != loginType) {
			singleLogout(loginType);
		} else {
            hideFloatBallAfterLogout(4, 0);
			// Writing -2 makes the next login show the cross dialog instead of a single channel.
			ChannelHelper.setLoginType(mActivity, -2);
			DHPlatform.getInstance().getSDKCfg().clearLoginState();
			callbackOk(4, "logout success");
		}
	}

	private void singleLogout(int type) {
		// One callback per logout attempt; it finishes the local cleanup only after the channel
		// reports success.
		LogoutCallback logoutCallback = new LogoutCallback();
		mCurrentUnion = getLoginUnion(type);
		if (mCurrentUnion != null) {
			mCurrentUnion.logout(mActivity, logoutCallback);
		} else {
			callbackFail(4, "fail to init platform");
		}
	}

	/**
	 * On success it clears login state, resets the stored type to -2, hides the ball and passes
	 * the channel's result text through. On failure the channel text is replaced by a fixed
	 * message.
	 */
	private class LogoutCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			if (resultCode == 0) {
				DHPlatform.getInstance().getSDKCfg().clearLoginState();
				ChannelHelper.setLoginType(mActivity, -2);
                hideFloatBallAfterLogout(requestCode, resultCode);
				callbackOk(4, resultData);
			} else {
				callbackFail(4, "logout failed, pleas retry");
			}
		}
	}

	private IDHPlatformUnion getLoginUnion(int type) {
		PlatformConstants.LoginType loginType = new PlatformConstants.LoginType(type);
		String channelName = loginType.getChannel();
		return ChannelHelper.getChannelInstance(channelName);
	}

	/**
	 * With no chosen channel the game exits at once with (3, 0) after clearing login state.
	 * Otherwise the channel's exit result decides the reply.
	 */
	void doExit() {
		if (mCurrentUnion != null) {
			mCurrentUnion.exit(mActivity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
					Log.d("onExitCallback: " + requestCode + "," + resultCode + "," + resultData);
					// Results for request 3 are normalised to 0 or 1, and login state is cleared
					// only on success; other request codes pass through unchanged.
					if (requestCode == 3) {
						if (resultCode == 0) {
							//exit game
							DHPlatform.getInstance().getSDKCfg().clearLoginState();
							mDhsdkCallback.onDHSDKResult(3, 0, resultData);
						} else {
							mDhsdkCallback.onDHSDKResult(3, 1, resultData);
						}
					} else {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
					}
				}
			});
		} else {
			DHPlatform.getInstance().getSDKCfg().clearLoginState();
			mDhsdkCallback.onDHSDKResult(3, 0, "exit game");
		}
	}

	@Override
	public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		// dh_use_exit_dialog defaults to false, which skips the confirmation and exits directly.
		boolean shuwdialog = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_use_exit_dialog", false);
		if (shuwdialog) {
			Log.d("use exit dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setTitle("Are you sure you want to quit the game");
			builder.setCancelable(false);
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doExit();
				}
			});
			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Declining reports (3, 1) to the caller and never reaches doExit, so the
					// chosen channel is not asked to exit.
					dhsdkCallback.onDHSDKResult(3, 1, "exit game");
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			Log.d("do not use exit dialog");
			doExit();
		}
	}

	@Override
	public void onCreate(Activity activity) {
		// Lifecycle callbacks forward to mCurrentUnion only when one is set, through login, pay,
		// logout, querySkus or updateUnion.
		if (mCurrentUnion != null) {
			mCurrentUnion.onCreate(activity);
		}

	}

	@Override
	public void onRestart(Activity activity) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onRestart(activity);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onStart(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		// The ball is shown before forwarding, and onPause mirrors this by hiding it first.
		showFloat(activity);
		if (mCurrentUnion != null) {
			mCurrentUnion.onResume(activity);
		}
	}

	@Override
	public void showFloat(Activity activity) {
		// The ball appears only when the center is enabled and the SDK reports a logged-in user.
		if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin()) {
			FloatBallManager.getInstance(activity).detachActivity(mActivity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		hideFloat(activity);
		if (mCurrentUnion != null) {
			mCurrentUnion.onPause(activity);
		}
	}

	@Override
	public void hideFloat(Activity activity) {
		if (showCenter()) {
			FloatBallManager.getInstance(activity).hide();
		}
	}

	/**
	 * Needs both dh_center true (its default) and a channel name of exactly dh; a missing
	 * dh_channelName is null, so this returns false.
	 */
	private boolean showCenter() {
		return showCenter && "dh".equals(channel);
	}

	@Override
	public void onStop(Activity activity) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onDestroy(activity);
		}
		// Only these fields are reset; logintype, paytype, channel and mCurrentUnion keep their
		// values for later calls.
		mActivity = null;
		mDhsdkCallback = null;
		mCrossDialog = null;
		showCenter = true;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void openUserCenter(Activity activity) {
		// Opens the user center page in WebViewActivity, passing its URL under the dh_web_url
		// extra.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("dh_web_url", DHUrl.userCenterUrl(activity));
		activity.startActivity(intent);
	}
}
