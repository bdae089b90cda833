package com.dh.platform.channel.naver;

import android.app.Activity;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Naver 登录渠道 (登录方式 5): Naver 登录, 取用户资料, 再到服务器做渠道登录校验
 */
public class DHPlatform2naver extends IDHPlatformUnion {
    private static final String PROFILE_URL = "https://openapi.naver.com/v1/nid/me";
    private static DHPlatform2naver mDHPlatform2naver = new DHPlatform2naver();
    private Activity mActivity;
    private IDHSDKCallback mCallback;
    private OAuthLogin mOAuthLogin;

    private DHPlatform2naver() {
    }

    public static DHPlatform2naver getInstance() {
        return mDHPlatform2naver;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void initLogin(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Bundle metadata = DHFramework.getInstance().getConf(mActivity).DATA;
        mOAuthLogin = OAuthLogin.getInstance();
        mOAuthLogin.init(mActivity, metadata.getString("NAVER_CLIENT_ID"), metadata.getString("NAVER_CLIENT_SECRET"),
                ChannelHelper.getAppName(mActivity));
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        if (mOAuthLogin == null) {
            callback.onDHSDKResult(1, 1, "fail to init platform");
            return;
        }
        mOAuthLogin.startOauthLoginActivity(mActivity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    requestProfile(mOAuthLogin.getAccessToken(mActivity));
                } else {
                    Log.d("naver login cancel");
                    callback(1, 1, "login cancel");
                }
            }
        });
    }

    // the profile API is a network call: off the main thread
    private void requestProfile(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String profile = mOAuthLogin.requestApi(mActivity, token, PROFILE_URL);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginCheck(token, profile);
                    }
                });
            }
        }).start();
    }

    private void loginCheck(String token, String profile) {
        JSONObject json = DHJsonUtils.fromJson(profile);
        JSONObject user = json == null ? null : json.optJSONObject("response");
        if (user == null || !"00".equals(json.optString("resultcode"))) {
            Log.e("naver profile fail: " + profile);
            callback(1, 1, "login fail: " + profile);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("naverid", user.optString("id"));
        jsonObject.addProperty("naveraccount", user.optString("email"));
        jsonObject.addProperty("navertoken", token);
        jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mActivity));
        jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());
        try {
            jsonObject.addProperty("name", URLEncoder.encode(user.optString("name"), "utf-8"));
            jsonObject.addProperty("photo", URLEncoder.encode(user.optString("profile_image"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }

        int channel_id = DHFramework.getInstance().getConf(mActivity).DATA.getInt("NAVER_CHANNELID");
        DHPlatform.getInstance().getSDKCfg().channelLogin(mActivity, channel_id, "", jsonObject, new LoginCallback() {
            @Override
            public void onResult(DHPlatformLoginResult dhsdkResult) {
                ChannelHelper.setLoginType(mActivity, 5);
                callback(1, 0, new Gson().toJson(dhsdkResult));
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                callback(1, 1, strMsg);
            }
        });
    }

    private void callback(int requestCode, int resultCode, String resultData) {
        if (null != mCallback) {
            mCallback.onDHSDKResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
        callback.onDHSDKResult(2, 1, "naver has no pay");
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        if (mOAuthLogin != null) {
            mOAuthLogin.logout(activity);
        }
        callback.onDHSDKResult(4, 0, "logout naver");
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(3, 0, "exit naver");
    }
}
