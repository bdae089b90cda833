/*
 * Connects the SDK's share, invite and like entry points to the Facebook Android SDK through one
 * shared instance. That instance holds the current activity, the result callback and a
 * CallbackManager. init must run first: the CallbackManager it creates is what every share and
 * game-request dialog registers with, and onActivityResult forwards activity results to it so
 * those listeners fire. The share methods turn a key/value map into ShareContent and hand it to
 * showShareDialog, which reports the outcome with code 6. The invite methods make sure a Facebook
 * token is current, showing a login fragment if not, open a GameRequestDialog, and on success post
 * the recipients to the server using the login JSON saved in shared preferences, reporting with
 * code 21.
 */
package com.dh.share.channel.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.logsdk.log.Log;
import com.dh.server.DHAPI;
import com.dh.share.ChannelShare;
import com.dh.share.channel.facebook.ui.FBLoginFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHShare2facebook extends ChannelShare {

    /**
     * Created eagerly and returned by getInstance, so every caller shares these fields; each share
     * call overwrites the activity and callback that an earlier, still-open dialog will later
     * report to.
     */
    private static DHShare2facebook instance = new DHShare2facebook();
    /**
     * Used to build the ShareDialog and to log analytics events; set by init and by each share
     * method, cleared by onDestroy.
     */
    private Activity mActivity;
    /**
     * Null until init runs; the invite methods test it to report "facebook not init", and every
     * dialog listener registers with it.
     */
    private CallbackManager callbackManager;
    /**
     * Read by the share listeners only when Facebook answers, not when the dialog opens, so it is
     * the value stored by the most recent call that receives the result.
     */
    private IDHSDKCallback mDhsdkCallback;

    /**
     * Only callbackLiked and callbackUnliked read it; nothing in this class sets it, so outside
     * code must assign it first.
     */
    public IDHSDKCallback mLikeCallback;// 用于点赞回调

    private DHShare2facebook() {
    }

    public static DHShare2facebook getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        // Reports the version of the bundled Facebook SDK, not of this wrapper.
        return FacebookSdk.getSdkVersion();
    }

    @Override
    public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        // Stored so that the shared showShareDialog listeners know where to report.
        mActivity = activity;
        mDhsdkCallback = callback;

        String url = data.get("contentURL");
        String title = data.get("contentTitle");
        String imageUrl = data.get("imageURL");
        String description = data.get("contentDescription");
        String hashtag = data.get("hashtag");

        ShareHashtag sharehashtag = null;
        // A value such as "game" becomes the tag "#game"; a missing or empty value leaves the tag
        // null, so the post carries none.
        if (!TextUtils.isEmpty(hashtag)) {
            sharehashtag = new ShareHashtag.Builder()
                    .setHashtag("#" + hashtag)
                    .build();

        }

        // The content class is passed along so that showShareDialog can ask whether the dialog can
        // present this kind of content at all.
        Class<? extends ShareContent> c = ShareLinkContent.class;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentTitle(title)

                .setContentDescription(description)
                .setShareHashtag(sharehashtag)
                .build();
        showShareDialog(c, content);
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;

        // The map holds Objects, so a non-String value under imageURI fails this cast with a
        // ClassCastException.
        String imageURI = (String) data.get("imageURI");

        com.facebook.share.model.SharePhoto photo = null;
        if (!DHTextUtils.isEmpty(imageURI)) {
            Uri imageUri = Uri.parse(imageURI);
            photo = new com.facebook.share.model.SharePhoto.Builder()
                    .setImageUrl(imageUri).build();

        } else {
            Bitmap bitmap = (Bitmap) data.get("bitmap");
            if (bitmap != null) {
                photo = new com.facebook.share.model.SharePhoto.Builder()
                        .setBitmap(bitmap).build();
            }
        }

        // When neither an image URI nor a bitmap is supplied, no dialog opens and the failure goes
        // straight to the passed callback.
        if (photo != null) {

            Object hashtag = data.get("hashtag");
            ShareHashtag sharehashtag = null;
            // Only null is tested here, unlike the other share methods, so an empty string still
            // produces the tag "#"; any non-String value is added through its toString.
            if (hashtag != null) {
                sharehashtag = new ShareHashtag.Builder()
                        .setHashtag("#" + hashtag)
                        .build();

            }

            Class<? extends ShareContent> c = SharePhotoContent.class;
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(sharehashtag)
                    .build();

            showShareDialog(c, content);
        } else {
            callback.onDHSDKResult(6, 1,
                    "photo is invalid");
        }

    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;

        // The URI is parsed before any other entry is read.
        Uri videoUri = Uri.parse(data.get("videoURI"));

        String hashtag = data.get("hashtag");
        ShareHashtag sharehashtag = null;
        if (!TextUtils.isEmpty(hashtag)) {
            sharehashtag = new ShareHashtag.Builder()
                    .setHashtag("#" + hashtag)
                    .build();

        }

        Class<? extends ShareContent> c = ShareVideoContent.class;
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setShareHashtag(sharehashtag)
                .build();

        showShareDialog(c, content);
    }

    @Override
    public void shareMultiMedia(Activity activity,
                                IdentityHashMap<String, String> data, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;

        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

        // IdentityHashMap guarantees no iteration order, so the media order need not match the
        // order in which the caller put them.
        Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey(), val = entry.getValue();
            Log.d(key.toString());
            Uri uri = Uri.parse(val.toString());
            // Only the two URI keys become media; every other entry, including "hashtag", just
            // reaches the undefined log below after its value has also been parsed as a URI.
            if (key.toString().equals("videoURI")) {
                ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
                builder.addMedium(shareVideo);
            } else if (key.toString().equals("imageURI")) {
                SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(uri).build();
                builder.addMedium(sharePhoto);
            } else {
                Log.d(key.toString() + " is undefined ");
            }
        }

        // This lookup is also by reference; a literal "hashtag" key matches because string
        // literals are interned, while a key string built at runtime would not be found.
        String hashtag = data.get("hashtag");
        ShareHashtag sharehashtag = null;
        if (!TextUtils.isEmpty(hashtag)) {
            sharehashtag = new ShareHashtag.Builder()
                    .setHashtag("#" + hashtag)
                    .build();

        }

        Class<? extends ShareContent> c = ShareMediaContent.class;
        ShareMediaContent content = builder.setShareHashtag(sharehashtag).build();
        showShareDialog(c, content);
    }

    /**
     * Shared by all share methods: shows the dialog when it can present this content class,
     * otherwise shows an install toast and reports failure at once.
     */
    private void showShareDialog(Class<? extends ShareContent> contentType, ShareContent content) {

        // A false answer here is reported to the caller as the Facebook app being missing or not
        // open.
        if (ShareDialog.canShow(contentType)) {

            ShareDialog shareDialog = new ShareDialog(mActivity);

            // A fresh listener is registered for each dialog, and its results arrive only after
            // onActivityResult forwards them to callbackManager.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result shareResult) {
                    Log.d("onSuccess, postId:" + shareResult.getPostId());
                    mDhsdkCallback.onDHSDKResult(6,
                            0, "share success, postId:" + shareResult.getPostId());
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("onError:" + error);
                    // The error and cancel paths record a failed "Event_Share" analytics event;
                    // success records none.
                    DHLogAgent.getInstance().onEvent(mActivity, "Event_Share", "ShareType_Facebook", "fail::" + error.getMessage());

                    mDhsdkCallback.onDHSDKResult(6,
                            1, error.toString());
                }

                @Override
                public void onCancel() {
                    Log.d("onCancel");
                    DHLogAgent.getInstance().onEvent(mActivity, "Event_Share", "ShareType_Facebook", "fail::onCancel");

                    mDhsdkCallback.onDHSDKResult(6,
                            1, "user canceled");
                }
            });

            // Shown after registerCallback so that the dialog's result is routed to the listener
            // above.
            shareDialog.show(content);
        } else {
            // The toast is shown and the failure is reported synchronously, before this method
            // returns.
            showInstallHint(mActivity);
            mDhsdkCallback.onDHSDKResult(6,
                    1, "Facebook app not install or not open");

            Log.d(contentType.getName() + ": Facebook app not install or not open");
        }
    }

    @Override
    public void like(Object view, final String objectId, final int objectType,
                     IDHSDKCallback callback) {
        Log.d("facebook 已无点赞方法");
    }

    /**
     * 拉起好友邀请弹窗
     */
    @Override
    public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        Log.d("facebook method gameInviteBestowal");
        // Without init there is no callbackManager to register dialogs with, so the method stops
        // here.
        if (callbackManager == null) {
            if (callback != null) {
                callback.onDHSDKResult(21, 1, "facebook not init");
            }
            return;
        }


        //好友id列表
        final List<String> frienIds = new ArrayList<>();
        // When data is null, neither branch runs and the callback is never called.
        if (data != null) {
            String friendids = data.get("friendids");
            if (!TextUtils.isEmpty(friendids)) {
                //获取当前用户的登录信息
                String loginresult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                // The saved login JSON is read from the "loginResult" preference; if parsing it
                // gives null, the failure is reported and no request is made.
                JSONObject jobj = DHJsonUtils.fromJson(loginresult);

                if (jobj != null) {
                    // Sends the saved login JSON, the request data and the raw friendids string to
                    // the server; the reply body arrives as t.
                    DHAPI.facebookIdToDianhunId(activity, jobj, data, friendids, new DHHttpCallBack<String>(activity, false) {
                        @Override
                        public void onSuccess(String t) {
                            JSONObject jobj = DHJsonUtils.fromJson(t);
                            if (jobj != null) {
                                int resultCode = jobj.optInt("result");
                                // Only a "result" of 1 counts as success; any other value, or a
                                // body that does not parse, is passed back raw as a failure.
                                if (resultCode == 1) {
                                    try {
                                        JSONArray array = jobj.getJSONArray("friendList");
                                        if (array != null) {
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    // getJSONObject throws a JSONException for a
                                                    // non-object element, which the catch below reports;
                                                    // the cast expects a String value.
                                                    String id = (String) array.getJSONObject(i).get("oAuthAccountId");
                                                    frienIds.add(id);
                                                }

                                                //拉起邀请
                                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                                                if (isLoggedIn) {
                                                    requestGameInviteBestowal(activity, data, frienIds, callback);
                                                } else {
                                                    FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
                                                    inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                                                        @Override
                                                        public void onLoginSuccess(LoginResult loginResult) {
                                                            requestGameInviteBestowal(activity, data, frienIds, callback);
                                                        }

                                                        @Override
                                                        public void onLoginFail(String msg) {
                                                            if (callback != null) {
                                                                callback.onDHSDKResult(21, 1, "facebook not login");
                                                            }
                                                        }
                                                    });
                                                    inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
                                                }
                                            } else if (callback != null) {
                                                callback.onDHSDKResult(21, 1, t);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.e(e.toString());
                                        if (callback != null) {
                                            callback.onDHSDKResult(21, 1, "error " + e.toString());
                                        }
                                    }
                                } else if (callback != null) {
                                    callback.onDHSDKResult(21, 1, t);
                                }
                            } else if (callback != null) {
                                callback.onDHSDKResult(21, 1, t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Log.e(strMsg);
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, "error " + strMsg);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onDHSDKResult(21, 1, "loginresult  is null");
                    }
                    Log.d("loginresult  is null");
                }

            } else {
                Log.d("friendids  is null");
                // The friend list stays empty here, which makes requestGameInviteBestowal leave
                // recipient selection to the user.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                if (isLoggedIn) {
                    requestGameInviteBestowal(activity, data, frienIds, callback);
                } else {
                    FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
                    inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                        @Override
                        public void onLoginSuccess(LoginResult loginResult) {
                            requestGameInviteBestowal(activity, data, frienIds, callback);
                        }

                        @Override
                        public void onLoginFail(String msg) {
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, "facebook not login");
                            }
                        }
                    });
                    inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
                }
            }

        }

    }

    /**
     * 拉起邀请好友
     */
    @Override
    public void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {

        if (callbackManager == null) {
            if (callback != null) {
                callback.onDHSDKResult(21, 1, "facebook not init");
            }
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as logged in only when it exists and has not expired; otherwise the login
        // fragment is shown, and the request proceeds only from onLoginSuccess.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            requestGameInvite(activity, data, callback);

        } else {
            FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
            inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    requestGameInvite(activity, data, callback);
                }

                @Override
                public void onLoginFail(String msg) {

                    if (callback != null) {
                        callback.onDHSDKResult(21, 1, "facebook not login");
                    }
                }
            });
            // On login failure the caller gets "facebook not login"; nothing else happens.
            inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
        }

    }

    /**
     * Registers a result listener with callbackManager, then shows the request. On success the
     * recipient ids are turned into JSON and sent to the server with the saved login JSON. The
     * server's friendList, or the whole body if friendList is absent, is then returned as a
     * success.
     */
    public void requestGameInviteBestowal(Activity activity, HashMap<String, String> data, final List<String> friends, final IDHSDKCallback callback) {
        // This stays null; it is the fallback filter when recipients are preset.
        GameRequestContent.Filters filters = null;
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onCancel() {
                Log.d("Canceled");
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, "Canceled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                String errorMessage = error != null ? String.format("Error: %s", error.toString()) : "facebook invite error";
                Log.d(errorMessage);
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, errorMessage);
                }

            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("Success");
                Log.d("Request id: " + result.getRequestId());
                Log.d("Recipients: ");
                List<String> recipientlist = result.getRequestRecipients();
                // The recipient ids returned by Facebook are sent as one JSON string.
                final String recipients = DHJsonUtils.toJson(recipientlist);
                Log.d(recipients);

                //向同步点魂id
                String loginresult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                JSONObject jobj = DHJsonUtils.fromJson(loginresult);
                if (jobj != null) {
                    DHAPI.facebookIdToDianhunId(activity, jobj, data, recipients, new DHHttpCallBack<String>(activity, false) {
                        @Override
                        public void onSuccess(String t) {

                            Log.d("onSuccess  " + t);
                            JSONObject jobj = DHJsonUtils.fromJson(t);
                            if (jobj != null) {
                                int resultCode = jobj.optInt("result");
                                if (resultCode == 1) {
                                    JSONArray friendList = null;
                                    try {
                                        // A missing or non-array friendList throws here;
                                        // friendList then stays null, so the success below carries
                                        // the whole body t instead.
                                        friendList = jobj.getJSONArray("friendList");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // With result 1 the status is 0 either way; only the message
                                    // differs.
                                    if (callback != null)
                                        if (friendList != null) {
                                            Log.d("onSuccess  " + friendList.toString());
                                            callback.onDHSDKResult(21, 0, friendList.toString());
                                        } else {
                                            callback.onDHSDKResult(21, 0, t);
                                        }
                                } else {
                                    if (callback != null)
                                        callback.onDHSDKResult(21, 1, t);
                                }
                            } else {
                                if (callback != null)
                                    callback.onDHSDKResult(21, 1, t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            Log.e("onFailure  " + strMsg);

                            if (callback != null)
                                callback.onDHSDKResult(21, 1, strMsg);
                        }
                    });
                } else {
                    // Without saved login JSON the invite has already been sent, but the caller is
                    // told to log in first.
                    if (callback != null) callback.onDHSDKResult(21, 1, "login first");
                }
            }
        });

        // "app_non_user" maps to APP_NON_USERS and "app_user" to APP_USERS; any other or empty
        // value leaves the request unfiltered.
        String userFilter = data.get("filter");
        GameRequestContent.Filters filter = null;
        if (!TextUtils.isEmpty(userFilter)) {
            if ("app_non_user".equals(userFilter))
                filter = GameRequestContent.Filters.APP_NON_USERS;
            else if ("app_user".equals(userFilter))
                filter = GameRequestContent.Filters.APP_USERS;
        }
        // 没有指定好友时，由邀请者自己在邀请界面中选择
        if (friends.size() == 0) {
            GameRequestContent newGameRequestContent = new GameRequestContent.Builder()
                    .setTitle(data.get("title"))
                    .setMessage(data.get("msg"))
                    .setFilters(filter == null ? null : filter)
                    .build();
            GameRequestDialog.show(activity, newGameRequestContent);
        } else {
            // With known ids the recipients are preset, so the user does not choose them in the
            // dialog.
            GameRequestContent newGameRequestContent = new GameRequestContent.Builder()
                    .setTitle(data.get("title"))
                    .setMessage(data.get("msg"))
                    .setRecipients(friends)
                    .setFilters(filter == null ? filters : filter)
                    .build();
            GameRequestDialog.show(activity, newGameRequestContent);
        }
    }

    /**
     * Shows a request with no preset recipients. On success it reports the recipients through
     * DHAPI.gameInvite with the saved login JSON, and returns that recipients JSON, not the server
     * body, when the server answers result 1.
     */
    public void requestGameInvite(Activity activity, HashMap<String, String> data, final IDHSDKCallback callback) {
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onCancel() {
                Log.d("Canceled");
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, "Canceled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                String errorMessage = error != null ? String.format("Error: %s", error.toString()) : "facebook invite error";
                Log.d(errorMessage);
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, errorMessage);
                }

            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("Success");
                Log.d("Request id: " + result.getRequestId());
                Log.d("Recipients: ");
                List<String> recipientlist = result.getRequestRecipients();
                // Final so that the server listener below can return it as the success message.
                final String recipients = DHJsonUtils.toJson(recipientlist);
                Log.d(recipients);

                String loginresult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                JSONObject jobj = DHJsonUtils.fromJson(loginresult);
                if (jobj != null) {
                    DHAPI.gameInvite(activity, jobj, data, recipients, new DHHttpCallBack<String>(activity) {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // As in the other server replies, a body that does not parse or a
                            // result other than 1 goes back unchanged as a failure.
                            JSONObject jobj = DHJsonUtils.fromJson(t);
                            if (jobj != null) {
                                int resultCode = jobj.optInt("result");
                                if (resultCode == 1) {
                                    if (callback != null)
                                        callback.onDHSDKResult(21, 0, recipients);
                                } else {
                                    if (callback != null)
                                        callback.onDHSDKResult(21, 1, t);
                                }
                            } else {
                                if (callback != null)
                                    callback.onDHSDKResult(21, 1, t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (callback != null)
                                callback.onDHSDKResult(21, 1, strMsg);
                        }
                    });
                } else {
                    if (callback != null) callback.onDHSDKResult(21, 1, "login first");
                }
            }
        });

        // Uses the same filter mapping as requestGameInviteBestowal.
        String userFilter = data.get("filter");
        GameRequestContent.Filters filter = null;
        if (!TextUtils.isEmpty(userFilter)) {
            if ("app_non_user".equals(userFilter))
                filter = GameRequestContent.Filters.APP_NON_USERS;
            else if ("app_user".equals(userFilter))
                filter = GameRequestContent.Filters.APP_USERS;
        }

        GameRequestContent newGameRequestContent = new GameRequestContent.Builder()
                .setTitle(data.get("title"))
                .setMessage(data.get("msg"))
                .setFilters(filter == null ? null : filter)
                .build();
        GameRequestDialog.show(activity, newGameRequestContent);
    }

    /**
     * Reports code 19 with status 0 when a like callback is set; otherwise it does nothing.
     */
    public void callbackLiked() {
        if (mLikeCallback != null)
            mLikeCallback.onDHSDKResult(19, 0, "open liked page");
    }

    /**
     * Reports code 19 with status 1 when a like callback is set; otherwise it does nothing.
     */
    public void callbackUnliked() {
        if (mLikeCallback != null)
            mLikeCallback.onDHSDKResult(19, 1, "not liked");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The host must call this from its own onActivityResult, because the Facebook SDK delivers
        // dialog results through CallbackManager; before init the results are simply dropped.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void showInstallHint(Context activity) {
        // The toast text comes from the "dh_err_facebook_install" string resource and is looked up
        // with the given context.
        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_facebook_install", activity));
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;

        // The application context is passed so that the SDK does not keep a reference to this
        // activity.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());

        // Calling init again replaces the manager, so only dialogs registered afterwards use the
        // new one.
        callbackManager = CallbackManager.Factory.create();
        dhsdkCallback.onDHSDKResult(0,
                0, "operation ok");
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only references are cleared; callbackManager is kept, so the invite methods still pass
        // their init check after this.
        mActivity = null;
        mDhsdkCallback = null;

        mLikeCallback = null;
    }
}
