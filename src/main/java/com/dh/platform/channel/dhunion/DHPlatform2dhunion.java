/*
 * Routes a game's login, account-linking, payment, exit and lifecycle calls to one of two
 * underlying channel implementations, chosen once in init from the "dh_mode" config value. Login
 * can reuse a saved session, perform a guest quick signin, open a channel-choice dialog, or log
 * into a third-party channel and then exchange that login with the server. Guest accounts can
 * later be linked to a third-party channel through a second server call. State is kept in static
 * fields: mUnion, mMode, mLoginResult and isLogout. mLoginResult is refilled in place from the SDK
 * config's login-result object by each successful path. init must run first, since almost every
 * other method checks mUnion or mMode, and onDestroy clears that state so init is needed again.
 */
package com.dh.platform.channel.dhunion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.entity.LoginData;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;
import com.dh.platform.channel.dhunion.ui.ui2.DHSigninUnionDialog;
import com.dh.platform.channel.dianhun.DHPlatform2dianhun;
import com.dh.platform.config.PlatformConstants;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.pay.LoginManager2;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.floatball.FloatBallManager;
import com.dh.server.DHAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class DHPlatform2dhunion extends IDHPlatformUnion {
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach this
	 * object.
	 */
	private static DHPlatform2dhunion mDHPlatform2dhunion = new DHPlatform2dhunion();
	/**
	 * mActivity and mDhsdkCallback are overwritten by most public entry points, so inner callbacks
	 * that read these fields report to the latest caller rather than to a captured parameter.
	 */
	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;
	/**
	 * The delegate selected in init by mode: the "dh" channel for mode 0, "dianhun" for mode 1,
	 * and null for any other value. onDestroy also nulls it, and each forwarding method checks it
	 * first.
	 */
	private static IDHPlatformUnion mUnion;
	
	private static final int OVERSEA = 0;
	private static final int DOMESTIC = 1;
	
	/**
	 * Taken from getSDKCfg().getLoginResult(), then cleared and refilled field by field. It stays
	 * null until a login succeeds or a saved result is read, and link(activity, channelName,
	 * callback) refuses to run while it is null.
	 */
	private static DHPlatformLoginResult mLoginResult;	
	/**
	 * Remains -1 until init reads dh_mode. Every switch on it sends values other than 0 and 1 to
	 * its default branch.
	 */
	private static int mMode = -1;//0为海外，1为国内
	/**
	 * Set by logout so the next login() skips auto login and goes straight to the channel-choice
	 * dialog. init and onDestroy clear it.
	 */
	private static boolean isLogout = false;

	private DHPlatform2dhunion() {
		
	}

	public static DHPlatform2dhunion getInstance() {
		return mDHPlatform2dhunion;
	}

	@Override
	public String sdkVersion() {
		return "1.1.1";
	}

	@Override
	public void init(final Activity activity , final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		mLoginResult = null;
		isLogout = false;
		
		// 海外 或 国内
		mMode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode");
		switch (mMode) {
		case OVERSEA:
			mUnion = ChannelHelper.getChannelInstance("dh");
			break;
		case DOMESTIC:
			mUnion = ChannelHelper.getChannelInstance("dianhun");
			break;
		default:
			mUnion = null;
			break;	
		}

		if (mUnion != null) {			
			// Results from the delegate's init go directly to the caller's callback, not through
			// mDhsdkCallback.
			mUnion.init(activity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode,
						String data) {
					dhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			});	
			// When the center is enabled, this class shows its own float ball, whose click opens
			// the user center. It then asks the delegate to hide its float, so only one ball is
			// visible.
			if (showCenter()) {
				FloatBallManager.getInstance(mActivity).show2(mActivity, new View.OnClickListener() {
	                public void onClick(View v) {
	                	openUserCenter(mActivity);                }
	            });
				mUnion.hideFloat(activity);
			}
		} else {
			// No delegate exists for an unknown mode, so init reports request 0, result 1.
			dhsdkCallback.onDHSDKResult(0, 1, "init fail");
		}
	}
	
	// 是否悬浮框
	private boolean showCenter() {
		// dh_center defaults to true only when the mode is 0, which includes a missing dh_mode.
		// For example, dh_mode=1 with no dh_center gives false, so no float ball is shown or
		// hidden by this class.
		int mode = DHFramework.getInstance().getConf(mActivity).DATA.getInt("dh_mode");
		return DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_center", mode == OVERSEA ? true : false);
	}
	
	/**
	 * 自动登陆(SDK自动判断登陆)
	 **/
	private void autoLogin(final Activity activity , final IDHSDKCallback callback) {


		// A saved result with a non-empty timestamp counts as a live session and is returned as
		// JSON with no network call. A missing result or a blank timestamp falls back to a guest
		// quick signin.
		DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);
		if (loginResult == null || DHTextUtils.isEmpty(loginResult.timestamp)) {
			guestLogin(activity, callback);
		} else {
			
			String json = DHJsonUtils.toJson(loginResult);
			callback.onDHSDKResult(1, 0, json);
		}
	}
	
	// 获取当前登陆信息
	private DHPlatformLoginResult getCurrentLoginResult(final Activity activity) {
		// Parses the saved login JSON. On success it copies its thirteen fields into the SDK
		// config's login result. It returns the parsed object, or null when nothing is saved or
		// parsing fails; in that case mLoginResult is left as it was.
		String result = ChannelHelper.getLastLoginResult(activity);
		DHPlatformLoginResult loginResult = !DHTextUtils.isEmpty(result) ? DHJsonUtils.fromJson(result, DHPlatformLoginResult.class) : null;
		if (loginResult != null) {
			mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
			
			mLoginResult.clear(); //先把数据清空
			
			mLoginResult.account = loginResult.account;
			mLoginResult.accountid = loginResult.accountid;
			mLoginResult.token = loginResult.token;
			mLoginResult.accountview = loginResult.accountview;
			mLoginResult.guestid = loginResult.guestid;
			mLoginResult.mobileinfo = loginResult.mobileinfo;
			mLoginResult.logintype = loginResult.logintype;
			mLoginResult.sign = loginResult.sign;
			mLoginResult.timestamp = loginResult.timestamp;
			mLoginResult.memo = loginResult.memo;
			mLoginResult.bindChannel = loginResult.bindChannel;
			mLoginResult.region = loginResult.region;
			mLoginResult.userinfo = loginResult.userinfo;
		} 

        return loginResult;
    }
	
	/**
	 * 游客登陆
	 **/
	@SuppressWarnings("deprecation")
	public void guestLogin(final Activity activity , final IDHSDKCallback callback) {
		
		// Server result codes decide the outcome. Code 1 stores the guest session and reports
		// success. Code 20 opens the registration dialog. Code 5 reports failure carrying the raw
		// body. Any other code, or an unparsable body, shows a toast and also reports failure with
		// the raw body.
		DHAPI.quickSignin(activity, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(final String t) {
				super.onSuccess(t);

				DHLogger.d("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().log(
						"login success " + t).data("sub_event_id", "1")
						.toJson());

				
				GuestLoginData logindata = DHJsonUtils.fromJson(t, GuestLoginData.class);
				if (logindata != null && logindata.data != null) {
					switch (logindata.result) {
					case 1://quick signin ok
						updateGuestLoginResult(activity, logindata);					
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
						break;							
					case 20://Registration and Signin
						guestRegisterAndLogin(activity, callback, t, logindata);
						break;
					case 5://switch to sso signin,show sso signin dialog  			
						// No toast is shown here. triggerAutoLogin parses this body again and
						// opens the sign-in dialog with its bindChannel list.
						callback.onDHSDKResult(1, 1, t);
						break;
					default:
						DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
						callback.onDHSDKResult(1, 1, t);
						break;
					}
				} else {
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
					callback.onDHSDKResult(1, 1, t);
				}				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				DHLogger.e("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().log(
						"login fail " + strMsg).data("sub_event_id", "1")
						.toJson());

				
				DHUIHelper.showConnectionFailed(activity, strMsg);
				// Network failures carry the error message instead of a server body, so callers
				// that re-parse the data as JSON get nothing back.
				callback.onDHSDKResult(1, 1, strMsg);
			}
		});
		
	}
	
	//on quick signin ok
	private void updateGuestLoginResult(final Activity activity, GuestLoginData logindata) { 
		// Numeric id and timestamp become strings through concatenation, guestid is blanked, and
		// logintype is fixed to the quick-visitor value. That value makes isPureGuestLogin true,
		// which keeps the float ball and user center off for this session.
		LoginData data = logindata.data;
		mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();				
		mLoginResult.clear(); //先把数据清空
		
		mLoginResult.token = data.token;
		mLoginResult.logintype = "LoginType_Quick_Visitor";
		mLoginResult.guestid = "";
		mLoginResult.mobileinfo = data.mobileinfo;
		mLoginResult.account = data.account;
		mLoginResult.accountid = data.id + "";
		mLoginResult.timestamp = data.timestamp + "";
		mLoginResult.sign = data.sign;
		mLoginResult.accountview = data.accountview;
		mLoginResult.bindChannel = DHJsonUtils.toJson(logindata.bindChannel);
		mLoginResult.region = data.region;
		// String.valueOf turns a null userinfo into the text "null" rather than a null field.
		mLoginResult.userinfo = String.valueOf(data.userinfo);
		
		// Saving here lets a later autoLogin or getCurrentLoginResult restore this guest session
		// without signing in again.
		ChannelHelper.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));
		
		//sso channelId
		int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_guestChannelId");
		ChannelHelper.setChannelId(activity, channelId);
	}

	// signin/registration check
	private void guestRegisterAndLogin(final Activity activity , final IDHSDKCallback callback, final String serverData, final GuestLoginData logindata) {
		// Only callbacks with request code 1 are acted on; any other code is dropped silently.
		// Acceptance stores the guest session exactly as result code 1 does. Refusal returns the
		// original server body, which still holds result 20, so triggerAutoLogin then opens the
		// sign-in dialog.
		checkRegistrationOrSwitch(activity, logindata.data.id+"", new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int arg0, int arg1, String arg2) {
				if (arg0 == 1) {
					if (arg1 == 0) {
						
						updateGuestLoginResult(activity, logindata);					
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
						
					} else {
						callback.onDHSDKResult(1, 1, serverData);
					}
				}
			}
		});
		
		
	}
	
	// registration dialog
	private void checkRegistration(final Activity activity, String accountid , IDHSDKCallback callback) {
		// Differs from checkRegistrationOrSwitch only by the extra true argument to newInstance.
		// This variant serves the SSO path in ssoRegisterAndLogin.
		RegistrationDialog dialog = RegistrationDialog.newInstance(accountid);
		dialog.setCallback(callback);
		dialog.showDialog(activity);
	}
	
	private void checkRegistrationOrSwitch(final Activity activity, String accountid , IDHSDKCallback callback) {
		RegistrationDialog dialog = RegistrationDialog.newInstance(accountid, true);
		dialog.setCallback(callback);
		dialog.showDialog(activity);		
	}

	@Override
	public void login(final Activity activity , final IDHSDKCallback callback) {
		mActivity = activity;
		// Successful results (arg1 == 0) pass through LoginManager2.verifyToken with the result
		// JSON before the caller hears of them; failures pass straight through. The wrapper is
		// stored in mDhsdkCallback, so dialogs that triggerAutoLogin opens later also get
		// verified.
		mDhsdkCallback = new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int arg0, int arg1, String arg2) {

				if (arg1 == 0) {
					LoginManager2.verifyToken(mActivity, arg2, callback);
				} else {
					callback.onDHSDKResult(arg0, arg1, arg2);
				}
			}
		};
	
		
		// Decision order: after a logout, always show the dialog. Otherwise, with auto_login
		// (default true), try the saved session or a guest signin. With auto_login false, reuse a
		// saved session, or show the dialog when there is none.
		if (isLogout) {							//登出后登陆
			showSigninCrossDialog(mActivity, null, mDhsdkCallback);
		} else {
			// 是否自动登录
			boolean isAutoLogin = DHFramework.getInstance().getConf(activity).DATA.getBoolean("auto_login" , true);
			if (isAutoLogin) {	//自动登录
				triggerAutoLogin(mActivity, mDhsdkCallback);
			} else {
				DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);
				if (loginResult == null || DHTextUtils.isEmpty(loginResult.timestamp)) {
					showSigninCrossDialog(activity, null, mDhsdkCallback);
				} else {
					String result = DHJsonUtils.toJson(loginResult);
					mDhsdkCallback.onDHSDKResult(1, 0, result);
				}
			}
		}
	}

	@Override
	public void openLogin(final Activity activity , final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		showSigninCrossDialog(mActivity, null, mDhsdkCallback);	
	}
	
	 private void triggerAutoLogin(final Activity activity , final IDHSDKCallback callback) {
		 // Only request code 1 is handled. On failure the data is re-parsed as GuestLoginData.
		 // Result 5 opens the sign-in dialog preloaded with bindChannel. Result 20, reached after
		 // the registration dialog is refused, opens it with no linked list. Anything else is
		 // forwarded unchanged.
		 autoLogin(activity, new IDHSDKCallback() {
				
				@Override
				public void onDHSDKResult(int request, int result, String data) {
					if (request == 1) {
						if (result == 0) {
							
							// The float ball is shown before the caller is told, because by this
							// point the SDK session is set.
							showFloat(activity);
							callback.onDHSDKResult(request, result, data);
						} else {
							GuestLoginData logindata = DHJsonUtils.fromJson(data, GuestLoginData.class);
							
							if (logindata != null) {
								
								switch (logindata.result) {
								case 5://switch to sso signin,show sso signin dialog
									showSigninCrossDialog(activity, logindata.bindChannel, mDhsdkCallback);
									break;
								case 20://signin/registration check
									showSigninCrossDialog(activity, null, mDhsdkCallback);
									break;
								default:									
									callback.onDHSDKResult(request, result, data);
									break;
								}
							} else {
								callback.onDHSDKResult(request, result, data);
							}
						}
					}
					
				}
			});			
	 }

	@Override
	public void login(final Activity activity, final String channelName,  final IDHSDKCallback callback) { 
		mActivity = activity;
		mDhsdkCallback = callback;

		
		// Every named-channel login needs the mode delegate, even though only the non-guest
		// branches actually use it.
		if (mUnion == null) {
			callback.onDHSDKResult(1, 1,
					"fail to init platform");					
			return ;
		}
		
		// "guest" runs the quick signin with the raw callback. Any other name is resolved through
		// ChannelHelper, and an unknown name fails with "login type not defined".
		if ("guest".equals(channelName)) {
			guestLogin(activity, callback);
		} else {
			//第三方接口注册登录
			final IDHPlatformUnion unionImpl = ChannelHelper.getChannelInstance(channelName);	
			if (unionImpl == null) {
				callback.onDHSDKResult(1, 1,
						"login type not defined");
				return ;
			}
			
			switch (mMode) {	
			case OVERSEA:							//海外方式
				// In overseas mode the delegate is told the chosen channel before both branches.
				// In domestic mode the update happens only for channels other than "dianhun".
				mUnion.updateUnion(unionImpl);		//保存当前渠道
				
				// "esoul" overseas and "dianhun" domestic use the channel's own login result as
				// the session: it is saved and the float is shown. Every other channel goes
				// through the SSO exchange in ssoLogin.
				if ("esoul".equals(channelName)) {
					unionImplLogin(unionImpl, mActivity, new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int request, int result, final String data) {
							if (request == 1 && result == 0) {
								
								ChannelHelper.saveLoginResult(mActivity, data);
								
								showFloat(mActivity);
							}
							
							mDhsdkCallback.onDHSDKResult(request, result, data);
						}
					});
				} else {
					
					ssoLogin(activity, callback, unionImpl);
				}
				
				break;
				
			case DOMESTIC: 			//国内方式
				if ("dianhun".equals(channelName)) {	//为点魂快速登录
					unionImplLogin(unionImpl, mActivity, new IDHSDKCallback() {					
				
						@Override
						public void onDHSDKResult(int request, int result, final String data) {
							if (request == 1 && result == 0) {
								
								ChannelHelper.saveLoginResult(mActivity, data);
								
								showFloat(mActivity);
							}
							
							mDhsdkCallback.onDHSDKResult(request, result, data);
						}
					});
				} else {
					mUnion.updateUnion(unionImpl);
					ssoLogin(activity, callback, unionImpl);
				}			
				
				break;
				
			default:
				callback.onDHSDKResult(1, 1,
						"dh_mode not set");
				break;
			}
		}
	}
	
	private void ssoLogin(final Activity activity, final IDHSDKCallback callback, IDHPlatformUnion unionImpl) {
		// A successful channel login is not reported as the final result. ssoLoginCheck exchanges
		// it with the server for an SDK login. Any channel failure is reported as request 1,
		// result 1.
		unionImplLogin(unionImpl, activity, new IDHSDKCallback() {							
			
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				if (request == 1 && result == 0) {
					ssoLoginCheck(activity, callback);
				} else {
					callback.onDHSDKResult(1, 1, data);
				}
			}
		});
	}
	
	private void ssoLoginCheck(final Activity activity, final IDHSDKCallback callback) {
		int channelId = ChannelHelper.getChannelId(activity);
		// Uses the channel id last stored through ChannelHelper. A failure message that parses as
		// JSON with result 20 means the account needs registration, which is handled by
		// ssoRegisterAndLogin.
		DHPlatform.getInstance().getSDKCfg().loginWithChannel(activity, channelId, "", new LoginCallback() {				
		
			@Override
			public void onResult(DHPlatformLoginResult result) {
				
				showFloat(activity);
				callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(result));
			}
			
			@Override
			public void onFailed(int errorNo, String strMsg) {
				JSONObject jobj = DHJsonUtils.fromJson(strMsg);
				if (jobj != null && jobj.optInt("result") == 20) {
					ssoRegisterAndLogin(activity, callback, strMsg, jobj);
				} else {
					callback.onDHSDKResult(1, 1, strMsg);
				}
			}
		});
	}

	//link document
	@Override
	public void link(final Activity activity , final IDHSDKCallback callback) { 
		mActivity = activity;
		mDhsdkCallback = callback;

		// The loading dialog covers the query and is dismissed on any result, before the result is
		// examined.
		final DHLoadingDialog dialog = new DHLoadingDialog(activity);
		dialog.showDialog();
		queryLinkedInfo(mActivity, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int arg0, int arg1, String arg2) {
				dialog.dismissDialog();
				// Only a successful query (code 24, result 0) whose body says canBind opens the
				// link dialog, preloaded with the channels already linked. Every other outcome is
				// forwarded unchanged, still tagged with code 24.
				if (arg0 == 24 && arg1 == 0) {
					GuestLoginData logindata = DHJsonUtils.fromJson(arg2, GuestLoginData.class);
					if (logindata != null && logindata.canBind) {
						LinkedInfo[] infos = logindata.bindChannel;														
						showLinkDialog(mActivity, infos, mDhsdkCallback);
					} else {
						
						mDhsdkCallback.onDHSDKResult(arg0, arg1, arg2);
					}
				} else {
					mDhsdkCallback.onDHSDKResult(arg0, arg1, arg2);
				}
			}
		});

	}
	
	private void showLinkDialog(final Activity activity , LinkedInfo[] infos, final IDHSDKCallback callback) {
		// The channel list depends on mode. Overseas maps DHPlatform2dh's configured types through
		// loginTypeChange. Domestic uses a fixed list of three. Any other mode skips the dialog
		// and reports 23, 1.
		String[] logintype = null;
		switch (mMode) {
		case OVERSEA:
			logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
			break;
		case DOMESTIC:
            logintype = new String[] {
                    "qq", "wechat", "dianhun"
            };
			break;
		default:
			break;
		}
		
		if (logintype != null) {
			// dh_ui_type (default 0) picks which dialog class is shown. All three variants show
			// the float on a successful link (23, 0) and forward the result when a callback is
			// present.
			int dhuiType = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);
			if (dhuiType == 0) {
				// show log dialog
				com.dh.platform.channel.dhunion.ui.DHLinkDialog dialog = com.dh.platform.channel.dhunion.ui.DHLinkDialog.newInstance(logintype);
				dialog.setDHSDKCallback(23, new IDHSDKCallback() {				
			
					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 23 && arg1 == 0) {
							showFloat(activity);
						}
						if (callback != null) {
							callback.onDHSDKResult(arg0, arg1, arg2);
						}
					}
				});
				dialog.setLinkedAccount(infos);
				dialog.showDialog(activity , "dh_guest_link_dialog");
			} else if (dhuiType == 1) {
				com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog dialog = com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog.newInstance(logintype);
				dialog.setDHSDKCallback(23, new IDHSDKCallback() {				
			
					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 23 && arg1 == 0) {
							showFloat(activity);
						}
						if (callback != null) {
							callback.onDHSDKResult(arg0, arg1, arg2);
						}
					}
				});
				dialog.setLinkedAccount(infos);
				dialog.showDialog(activity , "dh_guest_link_dialog");
			} else if(dhuiType == 2) {

				/**
				 * 在此处是否要传递线上参数
				 */
				String client_id = DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id");
				Log.d("dhuiType: 2 ");
              if (TextUtils.isEmpty(client_id)) {
                String[] channels = new String[] { "qq", "wechat" };
                logintype = channels;
              } else {
                String[] channels = new String[] { "qq", "wechat" ,"taptap"};
                logintype = channels;
              }

        // show log dialog
				DHSigninUnionDialog dialog = DHSigninUnionDialog.newInstance(logintype, true);
				dialog.setDHSDKCallback(23, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 23 && arg1 == 0) {
							showFloat(activity);//关联显示浮窗
						}
						if (callback != null) {
							callback.onDHSDKResult(arg0, arg1, arg2);
						}
					}
				});
				dialog.setLinkedAccount(infos);
				dialog.showDialog(activity , "dh_guest_link_dialog");
			}
		} else {			
			callback.onDHSDKResult(23, 1, "no link type defined");		
		}		
	}
	
	private String[] loginTypeChange(String[] logintype) {		
		// Entries are numeric strings turned into channel names by PlatformConstants.LoginType.
		// Integer.valueOf throws NumberFormatException on a non-numeric entry. An empty input
		// yields {"google", "facebook"}, replacing the zero-length array made on this line.
		String[] _logintype = new String[logintype.length];
		if (logintype.length == 0) {
			_logintype = new String[]{"google", "facebook"};
		} else {
			for (int i = 0; i < logintype.length; ++i) {			
				_logintype[i] = new PlatformConstants.LoginType(Integer.valueOf(logintype[i])).getChannel();
			}
		}
		return _logintype;
	}
	
	// 切换
	private void showSigninCrossDialog(final Activity activity , LinkedInfo[] infos, final IDHSDKCallback callback) {
		// Builds the channel list for sign-in. Overseas uses dh_logintype values with no extra
		// option. Domestic passes the list through and adds the extra "dianhun" unless dh_accounts
		// is false. Any other mode reports "no logintype defined".
		String[] logintype = null;
		String extra = "";

		switch (mMode) {
		case OVERSEA:		//海外以dh_logintype	
			logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
			extra = "";

			break;
		case DOMESTIC:
			logintype = DHPlatform2dianhun.getInstance().logintype;
			
			boolean hasAccounts = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_accounts", true);
			if (hasAccounts) {
				extra = "dianhun";
			} else {
				extra = "";
			}
			break;
		default:
			break;
		}

		if (logintype != null) {
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
			// removal through the iterator. Guest entries are dropped because the guest option is
			// controlled separately by dh_guest.
			ArrayList<String> list =new ArrayList<String>(Arrays.asList(logintype));
	        Iterator<String> it = list.iterator();
	        while(it.hasNext()){
	            String st = it.next();
	            if(st.equals("guest")){
	                it.remove(); 
	            }
	        }
	        logintype = (String[])list.toArray(new String[list.size()]);

	        for (String string : logintype) {
				Log.d("logintype:"+string);
			}

	        boolean hasGuest = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_guest", true);            
            Log.e("logintype:"+logintype.length);
            Log.d("hasGuest:"+hasGuest);
            // Shortcuts skip the dialog. With one channel and no guest, that channel logs in
            // directly. With no channels, no guest and a non-empty extra, the extra channel logs
            // in. With no channels but guest enabled, guest logs in. Example: domestic list
            // {"guest","qq"} with dh_guest=false becomes {"qq"} and calls login(mActivity, "qq",
            // callback).
            if(logintype.length == 1){//只有一种登录方式的时候
                if(!hasGuest){//没有开启游客登录
                	// The three-argument login overwrites mDhsdkCallback with this callback and
                	// uses mActivity rather than the activity parameter.
                	login(mActivity, logintype[0], callback);//触发那个渠道登录
                    return ;
                }
                    
            }else if(logintype.length == 0 && !hasGuest && extra.length() != 0){//没有--其他登录方式--并且没有游客登录
                    login(mActivity, extra, callback);
                    return;
            }else if(logintype.length == 0 && hasGuest){
                login(mActivity, "guest", callback);
                return;
            }

			//show log dialog
			int dhuiType = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);
			// UI type 0 receives extra and hasGuest as separate arguments. Type 1 instead gets
			// "guest" appended to its list. Type 2 ignores the list and linked accounts and builds
			// its own qq/wechat(/taptap) list.
			if (dhuiType == 0) {
				com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog dialog = com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog.newInstance(logintype, extra, hasGuest);
				dialog.setDHSDKCallback(1, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 1 && arg1 == 0) {
							// A successful dialog login is saved so a later autoLogin or
							// queryLinkedInfo can reuse it, and only then is the float shown.
							ChannelHelper.saveLoginResult(activity, arg2);
							showFloat(activity);
						}
						if (callback != null) {
							callback.onDHSDKResult(arg0, arg1, arg2);
						}
					}
				});

				dialog.setLinkedAccount(infos);
				dialog.showDialog(activity , "dhunion_cross_dialog");
			} else if (dhuiType == 1) {
				// 自定义启动游客登录
				if (hasGuest) {
                    ArrayList<String> list2 =new ArrayList<String>(Arrays.asList(logintype));
                    list2.add("guest");
                    logintype = (String[])list2.toArray(new String[list2.size()]);
                }

				com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog dialog = com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog.newInstance(logintype);
				dialog.setDHSDKCallback(1, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 1 && arg1 == 0) {
							ChannelHelper.saveLoginResult(activity, arg2);
							showFloat(activity);
						} // 直接切过去登录了，不需要做别的操作。
						if(callback != null) {
							callback.onDHSDKResult(arg0, arg1, arg2);
						}
					}
				});
				dialog.setLinkedAccount(infos);
				dialog.showDialog(activity , "dhunion_cross_dialog");
			} else if (dhuiType == 2) {

			//在此处传递线上参数
				Bundle mbundle = DHFramework.getInstance().getConf(mActivity).DATA;
				String client_id = mbundle.getString("taptap_client_id");
				Log.d("dhuiType: 2 ");
              if (TextUtils.isEmpty(client_id)) {
                String[] channels = new String[] { "qq", "wechat" };
                logintype = channels;
              } else {
                String[] channels = new String[] { "qq", "wechat" ,"taptap"};
                logintype = channels;
              }
        // show log dialog
				DHSigninUnionDialog dialog =DHSigninUnionDialog.newInstance(logintype);

				dialog.setDHSDKCallback(1, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int arg0, int arg1, String arg2) {
						if (arg0 == 1 && arg1 == 0) {
							ChannelHelper.saveLoginResult(activity, arg2);
							showFloat(activity);
						}
                if (callback != null) {
                  callback.onDHSDKResult(arg0, arg1, arg2);
                }
            }
          });

				dialog.showDialog(activity , "dhunion_cross_dialog");
			}
		} else {			
			callback.onDHSDKResult(1, 1, "no logintype defined");
			return ;	
		}
	}
	

	@Override 
	public void link(final Activity activity,
			final String channelName, final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		
		final IDHPlatformUnion unionImpl = ChannelHelper.getChannelInstance(channelName);
		// The checks run in order (delegate, channel name, current session), and each failure
		// reports 23, 1 with its own message. The channel is looked up before the delegate check,
		// but it is only used afterwards.
		if (mUnion == null) {
			callback.onDHSDKResult(23, 1,
					"fail to init platform");
			return;
		}
		if (unionImpl == null) {
			callback.onDHSDKResult(23, 1,
					"link type not defined");
			return;
		}
		
		if (mLoginResult == null) {
			callback.onDHSDKResult(23, 1,
					"login null");
			return;
		}

		
		switch (mMode) {	
		case OVERSEA:			//海外方式
			mUnion.updateUnion(unionImpl);		//保存当前渠道
			
			// "esoul" overseas links through that channel's own link. "dianhun" domestic links
			// through the mode delegate. Every other channel logs in to the third party and binds
			// on the server through loginLinkSso.
			if ("esoul".equals(channelName)) {
				guestLinkEsoul(activity, unionImpl, new IDHSDKCallback() {
					
					@Override
					public void onDHSDKResult(int request, int result, String data) {
						if (request == 23 && result == 0) {
							
							showFloat(activity);
						}
						
						if (callback != null) {
							callback.onDHSDKResult(request, result, data);
						}
					}
				});
			} else {		
				loginLinkSso(activity, callback, unionImpl);
			}
			
			break;
			
		case DOMESTIC: 			//国内方式
			if ("dianhun".equals(channelName)) {
				guestLinkDianhun(activity, new IDHSDKCallback() {					
				
					@Override
					public void onDHSDKResult(int request, int result, String data) {
						if (request == 23 && result == 0) {																
							showFloat(activity);
						}
						
						if (callback != null) {
							callback.onDHSDKResult(request, result, data);
						}
					}
				});
			} else {
				mUnion.updateUnion(unionImpl);
				loginLinkSso(activity, callback, unionImpl);
			}			
			
			break;
			
		default:
			callback.onDHSDKResult(23, 1, "dh_mode not set");
			break;
		}
	}
	
	private void guestLinkEsoul(Activity activity, IDHPlatformUnion union, IDHSDKCallback callback) {
		// guestLinkEsoul calls link on the resolved channel, while guestLinkDianhun below calls it
		// on mUnion.
		union.link(activity, "esoul", callback);
	}
	
	private void guestLinkDianhun(Activity activity, IDHSDKCallback callback) {
		mUnion.link(activity, "dianhun", callback);
	}


	private void loginLinkSso(final Activity activity, final IDHSDKCallback callback, final IDHPlatformUnion unionImpl) {		
		// The third-party login must succeed before doLink binds it to the current session. A
		// channel login failure shows the dh_err_link toast and reports 23, 1 with the channel's
		// data.
		unionImplLogin(unionImpl, activity, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				Log.d("request:"+request + ", resultCode:" + result + ", data:" + data);
				if (request == 1 && result == 0) {
					doLink(activity, new IDHSDKCallback() {
			
						@Override
						public void onDHSDKResult(int request, int result, String data) {
							if (request == 23) {
								// A bind failure whose data parses as JSON (a server reply) logs
								// the third-party channel out; that logout's result is only
								// logged. Network failures carry a plain message, so they leave
								// the channel logged in.
								if (result == 1) {

									// 关联失败，退出第三方账户
									JSONObject jobj = DHJsonUtils.fromJson(data);
									if (jobj != null) {
										unionImpl.logout(activity, new IDHSDKCallback() {
											
											@Override
											public void onDHSDKResult(int result, int arg1, String data) {
												Log.d("request:"+result + ", result:" + arg1 + "data:" + data);
											}
										});
									}
								} else {							
									showFloat(activity);
								}
							}
							
							callback.onDHSDKResult(request, result, data);
						}
					});
				} else {
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_link", activity));
					callback.onDHSDKResult(23, 1, data);
				}
			}
		});
	}
	
	private void unionImplLogin(IDHPlatformUnion unionImpl, Activity activity, IDHSDKCallback callback) {
		unionImpl.login(activity, callback);
	}
	
	private void doLink(final Activity activity , final IDHSDKCallback callback) {
		// Reads mLoginResult without a null check; link() rejects a null session before this
		// point. The stored channel id, account id, token, memo and ssoExtra are sent. On result 1
		// the SDK login result is rebuilt from the reply and returned with code 23.
		DHAPI.guestLinkSso(activity, ChannelHelper.getChannelId(activity),
				mLoginResult.accountid, mLoginResult.token, mLoginResult.memo,
				DHPlatform.getInstance().getSDKCfg().ssoExtra, new DHHttpCallBack<String>(activity) {
					@Override
					public void onSuccess(final String t) {
						super.onSuccess(t);		
						
						
						JSONObject jObj = DHJsonUtils.fromJson(t);
						int result = 0;
						if (jObj != null) {
							result = jObj.optInt("result");
							if (result == 1) {
								int uid = jObj.optInt("uid");
								String uname = jObj.optString("uname");
								String token = jObj.optString("token");
								String memo = jObj.optString("memo");
								String loginType = jObj.optString("logintype");
								String region = jObj.optString("region");
								
								
								DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
								loginResult.clear(); //先把数据清空
								
								loginResult.logintype = loginType;
								loginResult.token = token;
								loginResult.memo = memo;
								loginResult.region = region;
								
								// Visitor replies put uname and uid into mobileinfo and guestid.
								// All other login types put them into account and accountid.
								if (loginType.equals("LoginType_Quick_Visitor")) {
									loginResult.mobileinfo = uname;
									loginResult.guestid = uid + "";
								} else {
									loginResult.accountid = uid + ""; 
									loginResult.account = uname;
								}
								callback.onDHSDKResult(23, 0, DHJsonUtils.toJson(loginResult));
								return ;
							}
						}
						
						// result stays 0 when the body is not JSON, which falls through to the
						// generic dh_err_link toast. Example: {"result":-3} shows
						// dh_err_link_has_linked and reports 23, 1 with the raw body.
						String id;
						switch (result) {
						case -1:
							id = "dh_err_link_not_login";
							break;
						case -2:
							id = "dh_err_link_has_created";
							break;
						case -3:
							id = "dh_err_link_has_linked";
							break;
						case -4:
							id = "dh_err_link_has_account";
							break;
						case -5:
							id = "dh_err_link_to_max";
							break;
						default:
							id = "dh_err_link";
							break;
						}
						DHUIHelper.ShowToast(activity, DHResourceUtils.getString(id, activity));
						callback.onDHSDKResult(23, 1, t);
					}
		
		
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);						
						DHUIHelper.showConnectionFailed(activity, strMsg);
						callback.onDHSDKResult(23, 1, strMsg);
					}
				});
	}

	@Override
	public void queryLinkedInfo(Activity activity , final IDHSDKCallback callback) { 
		// Refreshes mLoginResult from the saved copy before the request. When nothing is saved, it
		// reports "please login first" even if a session is held in memory. A body with result 1
		// is reported as 24, 0; anything else as 24, 1.
		DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);			
		if (loginResult != null) {
			DHAPI.queryLinkedInfo(activity, mLoginResult.accountid,
					mLoginResult.token,  mLoginResult.region, new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(final String t) {
						super.onSuccess(t);
						
						JSONObject jobj = DHJsonUtils.fromJson(t);
						
						if (jobj != null && jobj.optInt("result") == 1) {
							callback.onDHSDKResult(24, 0, t);
						} else {
							callback.onDHSDKResult(24, 1, t);
						}					
					}
		
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callback.onDHSDKResult(24, 1, strMsg);
					}
				}); 
		} else {
			callback.onDHSDKResult(24, 1, "please login first");
		}
	}

	@Override
	public void realNameAuth(Activity activity,  IDHSDKCallback callback) {
		// Forwards to the delegate, or reports request 22, result 1 when init selected no
		// delegate.
		if (mUnion != null) {
			mUnion.realNameAuth(activity, callback);
		} else {
			callback.onDHSDKResult(22, 1, "not init platform");
		}		
	}

	@Override
	public void pay(final Activity activity , DHPlatformPayInfo dhsdkPayInfo, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// Payment is handled entirely by the delegate. Without one it reports request 2, result 1.
		if (mUnion != null) {
			mUnion.pay(activity, dhsdkPayInfo, dhsdkCallback);
		} else {
			dhsdkCallback.onDHSDKResult(2, 1, "init fail");
		}
	}

	@Override
	public void logout(Activity activity , final IDHSDKCallback dhsdkCallback) { 
		Log.d("logout");
		// isLogout is set before the delegate responds, so the next login() opens the dialog even
		// if this logout fails.
		isLogout = true;
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		
		if (mUnion != null) {
			mUnion.logout(mActivity, new IDHSDKCallback() {
				
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					// The float ball is hidden only when the delegate reports a successful logout
					// (4, 0) and the center is enabled.
					hideFloatBallAfterLogout(requestCode, resultCode);
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			});
		} else {
			dhsdkCallback.onDHSDKResult(4, 1, "init fail");
		}
	}
	
	// 登出后隐藏浮窗
	private void hideFloatBallAfterLogout(int requestCode, int resultCode) {
		if (showCenter() && requestCode == 4 && resultCode == 0) {
			FloatBallManager.getInstance(mActivity).hide();
		}
	} 

	@Override
	public void openUserCenter(Activity activity) {
		// Quick-visitor sessions never open the user center. Otherwise the mode's base channel
		// ("dh" or "dianhun") is looked up again rather than read from mUnion.
		if (!isPureGuestLogin()) {
			switch (mMode) {
			case OVERSEA:
				ChannelHelper.getChannelInstance("dh").openUserCenter(activity);
				break;
			case DOMESTIC:
				ChannelHelper.getChannelInstance("dianhun").openUserCenter(activity);
				break;
			default:
				break;
			}
		}
	}	
	
	@Override
	public void exit(Activity activity, final IDHSDKCallback dhsdkCallback){
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if (mUnion != null) {
			mUnion.exit(activity, dhsdkCallback);
		} else {
			// With no delegate, exit still reports success (3, 0) rather than failure.
			dhsdkCallback.onDHSDKResult(3, 0, "exit game");
		}	
	}
	
	@Override
	public void showFloat(Activity activity) {
		// All three conditions must hold: the center is enabled, the SDK reports a login, and the
		// session is not a quick visitor.
		if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin() && !isPureGuestLogin()) {
			FloatBallManager.getInstance(activity).detachActivity(activity);
		}
	}
	
	private boolean isPureGuestLogin() {
		// Compares against the same logintype value that updateGuestLoginResult, doLink and
		// ssoRegisterAndLogin set for visitor accounts.
		return DHPlatform.getInstance().getSDKCfg().getLoginResult().logintype.equals("LoginType_Quick_Visitor");
	}
	
	@Override
	public void hideFloat(Activity activity) {
		if (showCenter()) {
			FloatBallManager.getInstance(activity).hide();
		}
	}

	@Override
	public void querySkus(Activity activity, ArrayList<String> skuList,
			IDHSDKCallback callback) {
		// When no delegate exists, no callback is made for the SKU query.
		if (mUnion != null) {
			mUnion.querySkus(activity, skuList, callback);
		}		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		if (mUnion != null) {
			mUnion.onActivityResult(activity, requestCode, resultCode, data);
		}	
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (mUnion != null) {
			mUnion.onNewIntent(activity, intent);
		}			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mUnion != null) {
			mUnion.onConfigurationChanged(newConfig);
		}		
	}

	@Override
	public void onBackPressed(Activity activity) {
		if (mUnion != null) {
			mUnion.onBackPressed(activity);
		}			
	}
	
	@Override
	public void onCreate(Activity activity) {
		if (mUnion != null) {
			mUnion.onCreate(activity);
		}		
	}

	@Override
	public void onStart(Activity activity) {
		if (mUnion != null) {
			mUnion.onStart(activity);
		}		
	}

	@Override
	public void onRestart(Activity activity) {
		if (mUnion != null) {
			mUnion.onRestart(activity);
		}		
	}

	@Override
	public void onResume(Activity activity) {
		if (mUnion != null) {
			mUnion.onResume(activity);
		}
		// The float is re-evaluated on each resume after the delegate runs, and is hidden again on
		// pause.
		showFloat(activity);
	}


	@Override
	public void onPause(Activity activity) {
		if (mUnion != null) {
			mUnion.onPause(activity);
		}
		hideFloat(activity);
	}

	@Override
	public void onStop(Activity activity) {
		if (mUnion != null) {
			mUnion.onStop(activity);
		}		
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mUnion != null) {
			mUnion.onDestroy(activity);
		}	
		// The shared result is cleared before being dropped, and the delegate, session and logout
		// flag are reset so init is needed again. mMode keeps its last value.
		if (mLoginResult != null) {
			mLoginResult.clear();
		}
		mLoginResult = null;
		isLogout = false;
		
		mActivity = null;
		mDhsdkCallback = null;
		mUnion = null;
	}
	
	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public IDHSDKCallback getDHSDKCallback() {
		return mDhsdkCallback;
	}

	private void ssoRegisterAndLogin(final Activity activity , final IDHSDKCallback callback, final String strMsg,
			final JSONObject jobj) {
		// The uid comes from the failure JSON. optString reads a numeric uid as text, so uid 123
		// becomes "123".
		checkRegistration(activity, jobj.optInt("uid") + "", new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int arg0, int arg1, String arg2) {
				// Only request code 1 is handled. On acceptance the session is built from the same
				// failure JSON, with no new server call, and the caller is told before the float
				// is shown. Refusal shows a toast and returns the original message.
				if (arg0 == 1) {
					if (arg1 == 0) {

						mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
						mLoginResult.clear(); //先把数据清空
						
						mLoginResult.token = jobj.optString("token");
						mLoginResult.sign = jobj.optString("sign", "");
						mLoginResult.memo = jobj.optString("memo", "");
						mLoginResult.region = jobj.optString("region", "");
						String loginType = jobj.optString("logintype", "");
						mLoginResult.logintype = loginType;

						String accountid = jobj.optString("uid", "");
						String account = jobj.optString("uname", "");
						if (loginType.equals("LoginType_Quick_Visitor")) {
							mLoginResult.mobileinfo = account;
							mLoginResult.guestid = accountid;
						} else {
							mLoginResult.accountid = accountid;
							mLoginResult.account = account;							
						}
						
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
						
						showFloat(activity);
					} else {

						DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
						callback.onDHSDKResult(1, 1, strMsg);
					}
				}
				
			}
		});
	}
}
