/*
 * Opens a customer-service web page for the signed-in player inside a full-screen dialog and lets
 * that page upload a picture from the gallery. showFaqs works out the player's token and user id
 * from the argument map or the cached login result, and posts them to the linked-info endpoint to
 * exchange the token. On success it builds a query string of device, app and caller values and
 * opens WebDialog on the UI thread. WebDialog connects the page to the gallery: the file chooser
 * starts a pick activity, the activity result is compressed into shared fields, and a later page
 * navigation uploads those bytes and hands the server reply back to page JavaScript.
 */
package com.dh.faq.channel.dianhunkf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.FaqProvider;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DHFaq2dianhunkf extends FaqProvider {

    /**
     * Created eagerly, and getInstance returns this one object, so mActivity and mDhsdkCallback
     * are shared by every caller and overwritten by each init.
     */
    private static DHFaq2dianhunkf instance = new DHFaq2dianhunkf();

    /**
     * Set only by init; the no-argument showFaqs uses it instead of its own parameter.
     */
    private Activity        mActivity;
    private IDHSDKCallback  mDhsdkCallback;

    private DHFaq2dianhunkf() {

    }

    public static DHFaq2dianhunkf getInstance() {
        return instance;
    }


    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void init(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        // Reports success with code 0 at once, before any other call, so dhsdkCallback must be
        // non-null.
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        mDhsdkCallback.onDHSDKResult(0,0,"operation ok");
    }

    /**
     * Ignores the uid; the identity used is taken later from the showFaqs map or the cached login
     * result.
     */
    @Override
    public void setUid(String uid, HashMap<String, String> hashMap) {

    }

    @Override
    public void showChat(Activity activity) {

    }

    @Override
    public void showFaqs(final Activity activity, HashMap<String, Object> hashMap, String[] strings) {
        // The string array is ignored; only the activity and map are passed on.
        showFaqs(activity,hashMap);
    }

    @Override
    public void showFaqs(Activity activity, final HashMap<String, Object> map) {

        // Both a null map and a null activity stop here with only a log line, so no dialog is
        // shown.
        if (map == null || activity == null) {
            Log.e("map不能为null");
            return;
        }

        Configuration mConfiguration = activity.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Stays empty for any orientation other than landscape or portrait, giving "orientation="
        // with no value in the query.
        String oriValue = "";
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            oriValue = "landscape";
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            oriValue = "portrait";
        }

        // Keys in the map win over the cached login JSON: with map {"token":"abc"} and cached
        // {"token":"x","accountid":"42"}, token is "abc" and userid is "42". If the cached text is
        // not valid JSON, or a needed key is missing from it, the exception is caught and the
        // value keeps its empty default.
        String loginResult = CacheManager.getString("loginResult");
        String token = "";
        String userid = "";
        try {
            JSONObject json = new JSONObject(loginResult);
            if (map.get("token") == null) {
                token = json.getString("token");
            } else {
                token = String.valueOf(map.get("token"));
            }

            if (map.get("userid") == null) {
                userid = json.getString("accountid");
            } else {
                userid = String.valueOf(map.get("userid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty token ends the call, because the exchange request needs it.
        if (token.length() == 0) {
            Log.e("token 不能为空");
            return;
        }

        // An empty userid is only logged and the request still goes out.
        if (userid.length() == 0) {
            Log.e("userid 不能为空");
        }

        Log.d("showFags param userid:" + userid);

        // Form fields for the token-exchange request; the device and app details go only into the
        // page URL built below.
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "exchangetoken");
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", userid);
        params.put("token", token);
        params.put("region", CacheManager.getString("dh_mode"));
        params.put("jump", "service17m3");



        StringBuilder builder = new StringBuilder();

        builder.append("orientation=" + oriValue);
        String ops = "";
        // Any exception here leaves the operator value empty instead of aborting.
        try {
            ops = DHDeviceUtils.GetPhoneIESI(activity);
        } catch (Exception e) {

        }

        builder.append("&network_operators=" + ops);
        builder.append("&device_id=" + DHDeviceUtils.getDeviceMD5(activity));
        builder.append("&device_model=" + DHDeviceUtils.GetPhoneModelName());
        builder.append("&device_brand=" + DHDeviceUtils.GetBrand());
        builder.append("&system_type=android");
        builder.append("&system_version=" + DHDeviceUtils.GetSystemVersionRelsase());
        builder.append("&package_name=" + activity.getPackageName());
        builder.append("&network_type=" + DHDeviceUtils.GetNetTypeName(activity));
        // Read from manifest meta-data, while the appid form field comes from CacheManager.
        builder.append("&product_id=" + DHMetaDataUtils.getInt(activity, "dh_appId"));
        builder.append("&userid=" + Uri.encode(userid));
        builder.append("&login_type=" +CacheManager.getString("logintype"));
        builder.append("&dev_language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        builder.append("&channel_id="+ CacheManager.getString("dh_channelId"));

        // Every other map entry is passed to the page: {"serverid": 3} adds "&serverid=3". Keys
        // are appended as they are, values are Uri-encoded after String.valueOf, so a null value
        // becomes the text "null".
        Set<String> keys =  map.keySet();
        for (String key:keys) {
            if ("token".equals(key) || "userid".equals(key)) {
                continue;
            }
            builder.append("&"+key+"=" + Uri.encode(String.valueOf(map.get(key))));
        }

        // Final so that the success callback below can read it.
        final String param = builder.toString();

        DHHttpUtils.post(activity, DHUrl.linkedInfoUrl(activity), params, new DHHttpCallBack<String>() {

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                Log.e(strMsg);

            }

            @Override
            public void onSuccess(String t) {

                try {
                    JSONObject json = new JSONObject(t);
                    // Only result 1 opens the dialog; any other value returns silently, and
                    // malformed JSON is only logged.
                    int result = json.getInt("result");
                    if(result == 1) {
                        String retoken = json.getJSONObject("data").getString("token");
                        // Runs on the UI thread because the Dialog and its WebView must be created
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String host;
                                // Picks the regional host from DHAPPUtils.isChina for this
                                // activity.
                                if (DHAPPUtils.isChina(activity)) {
                                    host = "https://mservice.support-cn.example";
                                }else{
                                    host = "https://service.support-global.example";
                                }

                                // Appends the exchanged token last, e.g. host +
                                // "/client/?orientation=portrait&...&token=" + retoken.
                                String n_url = host + "/client/?" + param+ "&token=" + retoken;

                                Log.d(host + "/client/?" + param);

                                WebDialog dialog= new WebDialog(activity, n_url);
                                dialog.show();
                            }
                        });

                    }




                } catch (JSONException e) {
                    Log.e(e.toString());
                }

            }

            });

    }

    @Override
    public void showFaqs(Activity activity) {
        // Uses the activity stored by init and passes a null map, which the two-argument overload
        // rejects with a log line.
        showFaqs(mActivity,null);
    }



    /**
     * Full-screen translucent dialog that hosts the service page and links it to the gallery
     * picker and the upload request.
     */
    public class WebDialog  extends Dialog {

        private RelativeLayout rootLayout;
        private LinearLayout contentLayout;
        private WebView webView;
        private TextView titleView;
        private TextView backButton ;
        private Activity activity;
        private String url;
        /**
         * Tags the gallery pick so onActivityResult can match its own result among the host
         * activity's results.
         */
        private int requestCode = 0x58;
        /**
         * path, data, fileName and suffix are written in onActivityResult on the UI thread and
         * read by uploadFile on an executor thread; the empty path means no picture has been
         * chosen yet.
         */
        private String path = "";
        private byte[] data = null;

        private String fileName;
        private String suffix;
        private String host;

        /**
         * Registered with DHActivityManager for the dialog's lifetime; only onActivityResult acts,
         * the other callbacks are empty.
         */
        private DHActivityManager.ActivityLifeCycle lifeCycle = new DHActivityManager.ActivityLifeCycle() {
            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onCreate(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent idata) {
                Log.d("DHFaq2dianhun ");

                // The resultCode is not checked; a cancelled pick gives a null Intent, and getData
                // then throws an exception that the catch below absorbs.
                if (requestCode == WebDialog.this.requestCode) {
                    try {
                        Uri imageUri = idata.getData();
                        if (imageUri != null) {
                            Log.d("DHFaq2dianhun " + imageUri.toString());

                            // A null path, for example from an unsupported Uri scheme, makes new
                            // File throw; that is caught, and uploadFile later sees the empty path
                            // and returns.
                            path = getRealFilePath(activity, imageUri);

                            File file = new File(path);
                            fileName = file.getName();
                            // Takes the text after the last dot: "IMG_01.jpg" gives "jpg"; a name
                            // with no dot gives lastIndexOf -1, so the whole name is used.
                            suffix = fileName.substring(fileName.lastIndexOf(".") + 1);


                            Log.d("DHFaq2dianhun " + path);
                            Log.d("DHFaq2dianhun suffix:" + suffix);

                            data = getimage(path,suffix);
                            // The page is only told about the picture when the compressed bytes
                            // are non-empty.
                            if (data != null && data.length != 0) {

                                long size = data.length;

                               // Sent to the page as "type:bytes", e.g. "jpg:52344", before any
                               // upload happens.
                               String content = suffix + ":" + size;

                                final String js = "javascript:notifyJsFileInfo('" + content + "')";
                                Log.d("DHFaq2dianhun " + js);
                                webView.loadUrl(js);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void onBackPressed(Activity activity) {

            }
        };

        public WebDialog (Activity activity, String url) {
            // Theme_Translucent_NoTitleBar makes the dialog fill the screen with no title bar.
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);
            this.activity = activity;
            this.url = url;

            try {
                URL u = new URL(url);
                Log.d("shouldInterceptRequest: "+ url +" " + u.getHost());
                Log.d("shouldInterceptRequest: "+ url +" " + u.getProtocol());
                host = u.getProtocol() + "://" + u.getHost() +"/";
                Log.d("shouldInterceptRequest: "+ host);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            this.initView(activity);
            // Registration follows initView so the picker result can reach this dialog; dismiss
            // removes it again.
            DHActivityManager.register(activity, lifeCycle);
        }

        /**
         * Builds the views in code, then configures the WebView and loads the URL.
         */
        private void initView(Context context) {

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;


            rootLayout = new RelativeLayout(context);
            contentLayout = new LinearLayout(context);
            webView = new WebView(context);
            titleView = new TextView(context);
            backButton = new TextView(context);

            titleView.setText("客服");
            titleView.setTextSize(24);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);

            // 1 is LinearLayout.VERTICAL.
            contentLayout.setOrientation(1);
            contentLayout.setBackgroundColor(Color.WHITE);

            RelativeLayout.LayoutParams backParams;
            backParams = new RelativeLayout.LayoutParams(-1, -2);
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Converts 10 dp to pixels: at density 2.0 the margin is 20 px.
            backParams.leftMargin = (int) (10 * density);
            rootLayout.addView(backButton, backParams);


            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -1);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(titleParams);
            rootLayout.addView(titleView);


            int titleHeight = (int) (50 * density);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1, titleHeight);


            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(-1, -1);
            contentLayout.addView(webView, webViewParams);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
            this.setContentView(contentLayout, contentParams);

            // Settings and clients are set before loadUrl so the first page load already uses
            // them.
            configureWebView(webView);
            webView.loadUrl(this.url);
        }

        @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
        private void configureWebView(WebView webView) {
            webView.requestFocus();
            // 100 sets the starting zoom to 100 percent.
            webView.setInitialScale(100);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            // JavaScript and DOM storage are on for the page, while file URLs may not read other
            // files or other origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);


            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedSslError(
                        WebView view, final SslErrorHandler handler, SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String message = "SSL Certificate error.";
                    message += " Do you want to continue anyway?";

                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.contains("action=back") || url.contains("action=close")) {
                        WebDialog.this.dismiss();
                    } else if (url.contains("action=uploadImg")) {
                        // The upload runs on an ExecutorManager thread because it does network
                        // I/O, using the bytes saved by the last picker result.
                        ExecutorManager.post(new Runnable() {
                            @Override
                            public void run() {
                                String host;
                                if (DHAPPUtils.isChina(activity)) {
                                    host = "https://upload.support-cn.example";
                                }else{
                                    host = "https://upload.support-global.example";
                                }
                                try {
                                    uploadFile(activity, host+"/api/upload/picture/?");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        view.loadUrl(url);
                    }

                    return true;
                }



            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    Log.d("onShowFileChooser --->>> ");

                    pickImage();

                    return false;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.v("progress: "+ newProgress);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: "
                            + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId() );
                    return super.onConsoleMessage(consoleMessage);
                }
            });




        }

        /**
         * Encodes the bitmap as JPEG for any suffix containing "j", as PNG for "png" and as WEBP
         * otherwise, first at quality 100. While the output is over 100 KB it re-encodes at 90, 80
         * and so on down to 0, so there are at most ten more tries. Any exception, such as a null
         * bitmap, is swallowed.
         */
        public byte[] compressImage(String srcPath, Bitmap image, String suffix) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                if(suffix.toLowerCase().contains("j")) {
                    Log.d("compressImage j");
                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }else if (suffix.toLowerCase().equals("png")) {
                    Log.d("compressImage p");
                    image.compress(Bitmap.CompressFormat.PNG, 100,baos);
                } else {
                    Log.d("compressImage w");
                    image.compress(Bitmap.CompressFormat.WEBP, 100,baos);
                }
                int options = 90;

                while (baos.toByteArray().length / 1024 > 100 && options >= 0) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩

                    // Clears the earlier attempt so each try measures only the new encoding.
                    baos.reset();//重置baos即清空baos
                    if(suffix.toLowerCase().contains("j")) {
                        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }else if (suffix.toLowerCase().equals("png")) {
                        image.compress(Bitmap.CompressFormat.PNG, options,baos);
                    } else {
                        image.compress(Bitmap.CompressFormat.WEBP, options,baos);
                    }

                    options -= 10;//每次都减少10

                }
            }catch (Exception e) {

            }

            // If nothing was encoded, the raw bytes of the file at the dialog's path field are
            // copied instead, 256 bytes per read.
            if (baos.toByteArray().length == 0) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(path);

                    byte[] cache = new byte[256];

                    int pos = -1;

                    while ((pos = in.read(cache)) != -1) {

                        baos.write(cache,0,pos);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return baos.toByteArray();

        }

        /**
         * Decodes bounds only first, then decodes again with a sample size, and passes the bitmap
         * to compressImage.
         */
        public byte[] getimage(String srcPath, String suffix) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;

            // Integer division before the float cast: for 1000x800, ww is 500, so be = 1000/500 =
            // 2 and each side is halved.
            float hh = h/2;

            float ww = w/2;

            int be = 1;
            // A square image matches neither branch and keeps be at 1.
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            // Keeps inSampleSize at least 1.
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;//设置缩放比例

            // Returns null if the file cannot be decoded; compressImage then falls back to the raw
            // file bytes.
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//重新读入图片
            return compressImage(srcPath,bitmap,suffix);

        }

        /**
         * Sends the picked bytes as the raw POST body and passes the server reply to the page's
         * onImageSelect. Without a picked image it returns without telling the page anything.
         */
        private void uploadFile(Context context, String url) throws FileNotFoundException {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            Log.d("length "+ data.length);

            // Name and type go in the query: fileName "a b.jpg" gives "name=a%20b.jpg&ext=jpg".
            String nUrl = url + "name="+ Uri.encode(fileName) + "&ext=" + suffix;
            Log.d(nUrl);
            HttpsURLConnection conn= null;
            try {

                conn = (HttpsURLConnection)new URL(nUrl).openConnection();

                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("Charset", "UTF-8");
                // Matches the length of the raw bytes written below.
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("connection", "keep-alive");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.flush();

                // Waits for the server's answer; only HTTP 200 reaches the page, and any other
                // code is only logged.
                int code = conn.getResponseCode();

                if (HttpURLConnection.HTTP_OK == code) {
                    BufferedReader bin = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                    StringBuilder buidler = new StringBuilder();
                    String line = null;
                    while ((line = bin.readLine()) != null) {
                        buidler.append(line);
                    }
                    String result = buidler.toString();

                    // The reply text is placed unchanged inside single quotes of a JavaScript
                    // call.
                    final String js = "javascript:onImageSelect('" + result + "')";
                    Log.d("DHFaq2dianhun " + js);
                    // Posted to the UI thread because this method runs on an executor thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // WebView仅在唯一的UI线程中可用。
                            webView.loadUrl(js);
                        }
                    });


                    Log.d("DHFaq2dianhun post success  " + result);
                } else {
                    Log.d("DHFaq2dianhun post fail "+ code);
                }


                out.close();


            } catch (MalformedURLException e) {

                // Network and URL errors are reported to the page through the same onImageSelect
                // call.
                error(e.toString());
                Log.d("DHFaq2dianhun post fail "+ e.toString());


            } catch (IOException e) {

                error(e.toString());
                Log.d("DHFaq2dianhun post fail "+ e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }


        }

        /**
         * Builds {"code":7777,"data":"","msg":err} and passes it to onImageSelect, so the page
         * tells failure from success by the code field.
         */
        private void error(String err) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", 7777);
                json.put("data", "");
                json.put("msg",err);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String js = "javascript:onImageSelect('" + json.toString() + "')";
            Log.d("DHFaq2dianhun " + js);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView仅在唯一的UI线程中可用。
                    webView.loadUrl(js);
                }
            });
        }

        /**
         * Returns the path for a null or file scheme, the MediaStore DATA column for a content
         * Uri, and null for a null Uri, any other scheme, an empty cursor or a missing column.
         */
        public String getRealFilePath( final Context context, final Uri uri ) {

            if ( null == uri ) return null;

            final String scheme = uri.getScheme();
            String data = null;

            if ( scheme == null ) data = uri.getPath();

            else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
                data = uri.getPath();
            } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
                // Asks only for the DATA column; a null cursor leaves the result null.
                Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );

                if ( null != cursor ) {
                    if ( cursor.moveToFirst() ) {
                        int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );

                        if ( index > -1 ) {
                            data = cursor.getString( index );
                        }

                    }

                    // Closed only after the value has been read from it.
                    cursor.close();

                }

            }

            return data;

        }


        private void pickImage() {
            // ACTION_PICK on the external images collection; the result returns through the
            // lifecycle listener.
            Intent intentToPickPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intentToPickPic, requestCode);
        }

        @Override
        public void dismiss() {

            // Unregisters before the dialog closes so later activity results no longer reach this
            // dialog.
            DHActivityManager.unRegister(this.activity, this.lifeCycle);

            super.dismiss();
        }


    }


}
