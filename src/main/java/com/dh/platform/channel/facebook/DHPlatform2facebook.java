/*
 * Connects Facebook login and the Graph friends list to the platform's own account server, through
 * one shared singleton. initLogin runs doInit, which creates the static CallbackManager and
 * LoginManager and registers the handler that receives Facebook login results. login either reuses
 * a valid cached access token or falls back to FacebookLoginFragment. Every successful Facebook
 * login goes through loginCheck, which fetches the user's Graph profile, builds a payload and
 * hands it to the platform's channelLogin. exec runs login first, then getFriends, which collects
 * the user's friend ids and posts them to the quick-login server. Each public entry call
 * overwrites the shared mContext and mCallback, and onDestroy clears all of that state.
 */
package com.dh.platform.channel.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.server.DHUrl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.R;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2facebook extends IDHPlatformUnion {
    /**
     * Created eagerly and shared by every caller, so mContext and mCallback always hold whatever
     * the most recent entry call passed in. Asynchronous results from an earlier request are
     * therefore delivered to that latest activity and callback.
     */
    private static DHPlatform2facebook mDHPlatform2facebook = new DHPlatform2facebook();
    private Activity mContext;
    private IDHSDKCallback mCallback;

    /**
     * Null until doInit runs and set back to null by onDestroy. login and logout call methods on
     * loginManager, so initLogin must have run before them.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;

    public static DHPlatform2facebook getInstance() {
        return mDHPlatform2facebook;
    }

    private DHPlatform2facebook() { }

    /**
     * Exposes the manager that the registered login callback is attached to; the Facebook SDK only
     * delivers login results after the activity's onActivityResult is forwarded to this
     * CallbackManager.
     */
    public CallbackManager getCallbackMgr() {
        return callbackManager;
    }

    public LoginManager getLoginMgr() {
        return loginManager;
    }

    @Override
    public String sdkVersion() {
        // A literal string, not read from the Facebook SDK at runtime.
        return "4.41.0";
    }

    @Override
    public void init(Activity context, IDHSDKCallback callback) {
    }

    @Override
    public void initLogin(Activity context, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = context;
        // Reads the dh_eng flag from the framework configuration; KeyHash.getKeyHash is only
        // called when that flag is true.
        boolean iseng = DHFramework.getInstance().getConf(mContext).DATA.getBoolean("dh_eng");
        if (iseng) {
            KeyHash.getKeyHash(mContext, mContext.getApplication().getPackageName());
        }
        doInit();

    }

    public void doInit() {
        // Initializes the SDK only once per process; later calls skip straight to building the
        // managers.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        }

        // Every call makes a new CallbackManager and registers the login callback on it, so a
        // manager fetched through the getters before this call no longer receives the
        // registration.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // mCallback is read when Facebook returns, not when doInit ran, so the
                        // success result goes to whoever called login or initLogin most recently.
                        AccessToken accessToken = loginResult.getAccessToken();
                        loginCheck(accessToken, mCallback);
                        
                        // loginCheck is asynchronous, so this success event is logged before the
                        // account server has answered.
                        DHLogger.d(
                                "430000::SDK_CLIENT_LOGIN", "401",
                                DHLogJson.Json().log("login success facebook").data(
                                                "sub_event_id", "2").toJson());
                    }

                    @Override
                    public void onCancel() {
                		DHLogger.e("430000::SDK_CLIENT_LOGIN", "401",
                	            DHLogJson.Json().log("login fail facebook cancel").data(
                	                    "sub_event_id", "2").toJson());

                        // Throughout this class the first code is 1 for login, 3 for exit and 4
                        // for logout, and the second is 0 for success and 1 for failure.
                        if (mCallback != null)
                            mCallback.onDHSDKResult(
                                    1,
                                    1,
                                    "login cancel");
                        Log.d("login cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                		DHLogger.e("430000::SDK_CLIENT_LOGIN", "401",
                	            DHLogJson.Json().log("login fail " + error.toString()).data(
                	                    "sub_event_id", "2").toJson());

                        if (mCallback != null)
                            mCallback.onDHSDKResult(
                                    1,
                                    1,
                                    "login fail: "
                                            + error.getLocalizedMessage());

                        // Logs the error through the framework after the caller has already
                        // received the failure.
                        new DHException(error).log();
                    }
                });
    }

    /**
     * Shows a loading dialog, asks the Graph API for the profile of the token's user, and sends
     * the profile to the platform's channel login. The outcome reaches callback as request 1, with
     * result 0 and the Gson-serialized DHPlatformLoginResult, or with result 1 and an error text.
     */
    public void loginCheck(final AccessToken accessToken,
                           final IDHSDKCallback callback) {
        // The dialog is dismissed as the first step of onCompleted, so it closes whether the Graph
        // request succeeded or not.
        final DHLoadingDialog dialog = new DHLoadingDialog(mContext);
        dialog.showDialog();
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object,
                                            final GraphResponse response) {
                        dialog.dismissDialog();
                        // A null object means the Graph call returned no usable user, and the else
                        // branch reports the raw response text instead.
                        if (object != null) {
                            String id = object.optString("id");
                            String name = object.optString("name");
                            String gender = object.optString("gender");
                            String email = object.optString("email");
                            // The Graph picture field nests the image URL under picture.data.url.
                            JSONObject picture = object
                                    .optJSONObject("picture");
                            JSONObject pictureData = picture.optJSONObject("data");
                            String photo = pictureData.optString("url");
                            String local = object.optString("locale");

                            Log.d("res:" + object.toString());
                            JsonObject jsonObject = new JsonObject();
                            // optString returns an empty string for a missing field, so for
                            // example a user without a shared email is sent with facebookaccount
                            // set to an empty string.
                            jsonObject.addProperty("facebooktoken",
                                    accessToken.getToken());
                            jsonObject.addProperty("facebookid", id);
                            jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mContext));
                            jsonObject.addProperty("facebookaccount", email);
                            jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());
                            try {
                                // Name and photo are URL-encoded as UTF-8, so for example the name
                                // "Ann Lee" is sent as "Ann+Lee"; an empty value is sent as an
                                // empty string. Every Java platform must support UTF-8, so the
                                // catch below is not expected to run.
                                jsonObject.addProperty("name", !TextUtils.isEmpty(name)?java.net.URLEncoder.encode(name, "utf-8"):"");
                                jsonObject.addProperty("photo", !TextUtils.isEmpty(photo)?java.net.URLEncoder.encode(photo, "utf-8"):"");
                            } catch (UnsupportedEncodingException e) {
                                new DHException(e).log();
                            }
                            jsonObject.addProperty("gender", gender);

                            Log.d("jsonObject:" + jsonObject.toString());
                            // The channel id comes from the framework configuration key
                            // FACEBOOK_CHANNELID and is passed to channelLogin together with the
                            // payload.
                            int AppChannelId = DHFramework.getInstance()
                                    .getConf(mContext).DATA
                                    .getInt("FACEBOOK_CHANNELID");
                            DHPlatform.getInstance().getSDKCfg().channelLogin(mContext,
                                    AppChannelId,
                                    "",
                                    jsonObject,
                                    new LoginCallback() {
                                        @Override
                                        public void onResult(
                                                DHPlatformLoginResult dhsdkResult) {
                                            // Attaches the full Graph profile JSON as memo, so the
                                            // caller also receives the profile fields that this
                                            // method does not read.
                                            Gson gson = new Gson();
                                            try {
                                                String fbReturn = object
                                                        .toString();
                                                dhsdkResult.memo = fbReturn;
                                                String result = gson
                                                        .toJson(dhsdkResult);
                                                // The login type 2 is stored before success is
                                                // reported to the caller.
                                                ChannelHelper
                                                        .setLoginType(
                                                                mContext,
                                                                2);
                                                if (callback != null)
                                                    callback
                                                            .onDHSDKResult(
                                                                    1,
                                                                    0,
                                                                    result);

                                            } catch (Exception e) {
                                                // Any exception during serialization, storing the
                                                // login type or the success callback is logged and
                                                // then reported as a login failure with its message.
                                                new DHException(e).log();

                                                if (callback != null)
                                                    callback
                                                            .onDHSDKResult(
                                                                    1,
                                                                    1,
                                                                    "login exception:"
                                                                            + e.getLocalizedMessage());
                                            }
                                        }

                                        @Override
                                        public void onFailed(int errorNo,
                                                             String strMsg) {
                                            // The server's error number is dropped; only its
                                            // message reaches the caller.
                                            if (callback != null)
                                                callback.onDHSDKResult(
                                                        1,
                                                        1,
                                                        strMsg);
                                        }
                                    });
                        } else {
                            if (callback != null)
                                callback
                                        .onDHSDKResult(
                                                1,
                                                1,
                                                response != null ? response.toString()
                                                        : "login failed");
                        }
                    }
                });
        // Asks for more fields than are read here; the whole returned object still reaches the
        // caller through memo.
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        // Returns at once; the result arrives later in onCompleted.
        request.executeAsync();
    }


    public LoginManager getLoginManager() {
        return loginManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public void login(Activity context, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = context;

        // If the Facebook SDK was never initialized, the login is reported as failed (request 1,
        // result 1) instead of being attempted.
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            mCallback.onDHSDKResult(
                    1,
                    1,
                    "init fail");

            return;
        }

        // A cached, unexpired token skips the login UI and is checked with the server straight
        // away.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            loginCheck(accessToken, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int request, int result, String data) {
                    if (request == 1
                            && result == 0) {
                        // Success is forwarded to mCallback as it stands when the server answers.
                        mCallback.onDHSDKResult(request, result, data);
                    } else {
                        // On any failure with the cached token, the session is cleared so that the
                        // fragment starts from a logged-out state.
                        loginManager.logOut();
                        FacebookLoginFragment loginFrag = FacebookLoginFragment
                                .newInstance();
                        loginFrag.showDialog(mContext.getFragmentManager(),
                                "FacebookLoginFragment");
                    }
                }
            });

        } else {
            // Clears a missing or expired session before FacebookLoginFragment is shown.
            loginManager.logOut();
            FacebookLoginFragment loginFrag = FacebookLoginFragment
                    .newInstance();
            loginFrag.showDialog(mContext.getFragmentManager(),
                    "FacebookLoginFragment");
        }
    }

    /**
     * Shows a confirmation dialog using the Facebook SDK's own login-view strings. The session is
     * cleared only if the user presses the log-out button; Cancel just dismisses the dialog, and
     * no result is reported from this method.
     */
    protected void signOut(Activity context, IDHSDKCallback callback) {
        mContext = context;
        mCallback = callback;
        Resources resources = context.getResources();
        String logout = resources
                .getString(R.string.com_facebook_loginview_log_out_action);
        String cancel = resources
                .getString(R.string.com_facebook_loginview_cancel_action);
        String message;
        Profile profile = Profile.getCurrentProfile();
        // With a known profile name the message is built from the logged_in_as format string;
        // otherwise a generic logged-in message is used.
        if ((profile != null) && (profile.getName() != null)) {
            message = String
                    .format(resources
                            .getString(R.string.com_facebook_loginview_logged_in_as), new Object[]{profile.getName()});
        } else {
            message = resources
                    .getString(R.string.com_facebook_loginview_logged_in_using_facebook);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getLoginManager().logOut();
                            }
                        }).setNegativeButton(cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void pay(Activity context, DHPlatformPayInfo payInfo,
                    IDHSDKCallback callback) {

    }

    @Override
    public void logout(Activity context, IDHSDKCallback callback) {
        mContext = context;
        mCallback = callback;

        // Reports the uninitialized case as request 4, result 1, matching the logout code used
        // below.
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            mCallback.onDHSDKResult(
                    4,
                    1,
                    "init fail");
            return;
        }
        // Clears the local Facebook session; success is then reported regardless of the previous
        // login state.
        getLoginManager().logOut();

        if (mCallback != null)
            mCallback.onDHSDKResult(
                    4,
                    0,
                    "facebook logout");
    }

    @Override
    public void exit(Activity context, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = context;
        // Reports exit as request 3, result 0 without changing any Facebook state.
        mCallback.onDHSDKResult(
                3,
                0, "exit facebook");
    }

    @Override
    public void onDestroy(Activity context) {
        // After this, initLogin must run again before login or logout, because both use
        // loginManager.
        callbackManager = null;
        loginManager = null;
        mCallback = null;
        mContext = null;
    }

    @Override
    public void exec(final Activity context, String data, final IDHUnionSDKCallback callback) {
        Log.d("facebook exec");
        if (TextUtils.isEmpty(data) && callback != null) {
            callback.onFailure(null, 1, "参数不能为空 ");
            return;
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("me/friends");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (jsonObject != null) {
            try {
                if (jsonObject.has("limit")) {
                    int limit = jsonObject.getInt("limit");
                    builder.append("?limit");
                    builder.append("=");
                    builder.append(limit);

                }
                if (jsonObject.has("before")) {
                    String before = jsonObject.getString("before");
                    // The first parameter starts the query with ?, and each later one joins with
                    // &, depending on whether a ? is already in the path.
                    builder.append(builder.indexOf("?") < 0 ? "?before" : "&before");
                    builder.append("=");
                    builder.append(before);

                }

                if (jsonObject.has("after")) {
                    String after = jsonObject.getString("after");
                    builder.append(builder.indexOf("?") < 0 ? "?after" : "&after");
                    builder.append("=");
                    builder.append(after);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Logging in first ensures that a current access token exists for the Graph call. This
        // inner callback becomes mCallback, so a result that arrives later through doInit's
        // registered login callback also ends up here.
        login(context, new IDHSDKCallback() {

            @Override
            public void onDHSDKResult(int request, int result, String resultData) {
                if (result == 0) {
                    // Runs only when the login result is 0, whatever the request code was.
                    getFriends(context, callback, builder.toString());
                } else {
                    callback.onFailure(null, 1,
                            "facebook  login fail  please  first  login");
                }
            }
        });
    }

    /**
     * Uses the stored platform login result for the account id, token and region, requests one
     * page of the user's Facebook friends, and sends their ids to the quick-login server. The
     * server's response string goes to callback.onSuccess unparsed; every failure path calls
     * onFailure with code 1.
     */
    private void getFriends(final Activity activity,
                            final IDHUnionSDKCallback callback, String paramsUrl) {
        Log.d("facebook getFriend");

        // Without a stored login result there is no platform account to attach friends to, so the
        // method stops before any Graph request is made.
        final DHPlatformLoginResult dataReuslt = com.dh.platform.pay.LoginManager2
                .loadLoginResult(activity);

        if (dataReuslt == null) {
            callback.onFailure(null, 1, "没有登陆成功过   请用facebook账号登陆");
            return;
        }
        // Uses the token that is current when getFriends runs, which is the one just confirmed by
        // login in exec.
        GraphRequest graphRequest = new GraphRequest(AccessToken
                .getCurrentAccessToken(), paramsUrl, null, HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (dataReuslt == null) {
                            Log.d("facebook dataJson == null ");
                            if (callback != null) {
                                callback
                                        .onFailure(null, 1,
                                                "facebook dataJson == null ");
                            }
                            return;
                        }
                        Log.d("facebook dataJson " + dataReuslt.toString());
                        Log.d(response.getRawResponse());
                        // Reads the raw response body instead of the parsed JSON so that it can be
                        // logged and checked for emptiness first.
                        String dataJson = response.getRawResponse();
                        Log.d("facebook response  " + dataJson);
                        if (!TextUtils.isEmpty(dataJson)) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("[");
                            try {
                                JSONObject jsonObject = new JSONObject(dataJson);
                                JSONArray data = jsonObject.getJSONArray("data");
                                // For data [{"id":"11"},{"id":"22"}] the builder ends as
                                // "[11,22]"; an empty array gives "[]". A body without a data
                                // array throws JSONException and is reported as a parse failure.
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        stringBuilder.append(object.getString("id"));
                                        if (i != data.length() - 1) {
                                            stringBuilder.append(",");
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(null, 1,
                                            "facebook response parse fail ");
                                }
                                return;
                            }
                            stringBuilder.append("]");

                            // ConcurrentHashMap rejects null values, so accountid and token in the
                            // stored login result must be non-null here.
                            final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                            params.put("action", "getoauthfriendid");
                            // Unlike the configuration lookup in loginCheck, the app id and
                            // channel id here are read from manifest meta-data and sent as
                            // strings.
                            params.put("appid", DHMetaDataUtils.getInt(activity, "dh_appId") + "");
                            params.put("userid", dataReuslt.accountid);
                            params.put("token", dataReuslt.token);
                            params.put("friendids", stringBuilder == null ? "" : stringBuilder.toString());
                            params.put("channel", DHMetaDataUtils.getInt(activity, "FACEBOOK_CHANNELID") + "");
                            params.put("region", String.valueOf(dataReuslt.region));

                            Log.d("facebook pull server params  "
                                    + params.toString());

                            // Sends the parameters as a GET request to the quick-login URL, using
                            // the action name getoauthfriendid.
                            DHHttpUtils.get(
                                    activity,
                                    DHUrl.getAjaxQuickLoginUrl(activity),
                                    params, new DHHttpCallBack<String>() {

                                        @Override
                                        public void onFailure(Throwable t,
                                                              int errorNo, String strMsg) {
                                            if (callback != null) {
                                                callback.onFailure(
                                                        null,
                                                        1,
                                                        "facebook pull server fail  "
                                                                + strMsg);
                                            }

                                            Log.d("facebook pull server fail "
                                                    + strMsg);
                                        }

                                        @Override
                                        public void onSuccess(String t) {
                                            Log.d("facebook pull server sucess data "
                                                    + t);
                                            if (callback != null) {
                                                // Passes the server's response body through
                                                // unchanged.
                                                callback.onSuccess(t);
                                            }
                                        }
                                    });
                        } else {
                            Log.d("facebook response null ");
                            if (callback != null) {
                                callback.onFailure(null, 1,
                                        "facebook response null ");
                            }
                        }
                    }
                });
        graphRequest.executeAsync();
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing singleton.
     */
    public class FriendBean {
        String id;
        String name;
    }
}
