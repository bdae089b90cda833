/*
 * Checks a remote update.json for the running app and, when the response asks for it, shows a
 * modal update dialog whose confirm button can open a link or an app page. A static initializer
 * registers a cache observer whose init call starts updateApp unless DHAPPUtils.isChina is true.
 * updateApp posts requestJumpData to ExecutorManager; that method fetches the JSON with get,
 * parses it into JumpEntity and, on the UI thread, calls show to build a HintDialog. The static
 * force flag, once set by a forced update, makes later updateApp calls do nothing, and the static
 * dialog and requestCount fields are shared by every call.
 */
package com.dh.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**********************************************************
 * 描述： 检查更新管理类
 ***********************************************************/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DHUpdateManager {


    static {
        // Runs when the class is loaded. The observer starts a check only when DHAPPUtils.isChina
        // returns false, passes a null callback so the outcome is not reported, and swallows any
        // exception from the check so it never reaches CacheManager.
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(final Context activity) {
                try {
                    boolean ischina = DHAPPUtils.isChina(activity);
                    if (!ischina) {
                        updateApp(activity, null);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public int initType() {
                // Identifies this observer to CacheManager by the fixed value 1001; nothing else
                // in this class reads it.
                return 1001;
            }
        });
    }

    /**
     * Becomes true just before a forced-update dialog is shown. Nothing in this class sets it
     * back, so from then on updateApp returns without making a request.
     */
    static boolean force = false;

    /**
     * When force is already set, this returns at once and the callback is never invoked. Otherwise
     * get's blocking HttpsURLConnection I/O is run through ExecutorManager.post instead of inline
     * on the caller's thread.
     */
    public static void updateApp(final Context activity, final IDHUnionSDKCallback callback) {
        if (!force) {
            ExecutorManager.post(new Runnable() {
                @Override
                public void run() {
                    requestJumpData(activity, callback);
                }
            });
        }
    }

    /**
     * Acts only when DHAPPUtils.isOversea is true; otherwise it returns with no request and no
     * callback. The context must be an Activity, because results are shown through runOnUiThread
     * on a cast of it.
     */
    public static void requestJumpData(final Context activity, final IDHUnionSDKCallback callback) {
        boolean isover = DHAPPUtils.isOversea(activity);
        if (isover) {
            // Stays empty if the package lookup fails, and the request is still sent with that
            // path segment empty.
            String versionCode = "";
            try {
                PackageManager pm = activity.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                Log.d("versionCode  " + pi.versionCode);
                versionCode = String.valueOf(pi.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The millisecond timestamp as query string makes every URL different, so an earlier
            // cached response is not reused. Example: app id 123, package com.a.b, versionCode 45
            // gives a path of /123/android/com.a.b/45/update.json?<millis>.
            String url = "https://sdk-package-update-config.example/" + CacheManager.getString("dh_appId") + "/android/" + activity.getPackageName() + "/" + versionCode + "/update.json?" + System.currentTimeMillis();
            Log.d("request update josn url " + url);
            get(activity, url, new DHHttpCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Any transport, status or read failure reaches the caller as onFailure(null,
                    // 0, ""), so the cause is visible only in the log.
                    Log.e("request update josn error " + strMsg);
                    if (callback != null)
                        callback.onFailure(null, 0, "");
                }

                @Override
                public void onSuccess(String t) {
                    Log.d("request update josn " + t);
                    if (!TextUtils.isEmpty(t)) {
                        // isSuccess is true only when the result field is exactly "1"; any other
                        // value ends in onFailure with no dialog.
                        final JumpEntity jump = DHJsonUtils.fromJson(t, JumpEntity.class);
                        if (jump.isSuccess()) {
                            Log.d("game force jump update " + t);
                            // isForceUpdate also picks LanguageItem as a side effect, and the
                            // getters show later uses read it, so this call must come before show.
                            if (jump.isForceUpdate()) {
                                if (callback != null)
                                    callback.onSuccess("");
                                // Set after the callback and before the dialog is queued, on the
                                // thread running requestJumpData, so a later updateApp call sees
                                // it and skips the request.
                                force = true;
                                ((Activity) activity).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        show(activity, jump, true);
                                    }
                                });
                            } else {
                                // Non-forced update: the dialog still appears, with a cancel
                                // button, yet the caller is told onFailure.
                                if (callback != null)
                                    callback.onFailure(null, 0, "");
                                ((Activity) activity).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        show(activity, jump, false);
                                    }
                                });
                            }
                        } else {
                            if (callback != null)
                                callback.onFailure(null, 0, "");
                        }
                    } else {
                        if (callback != null)
                            callback.onFailure(null, 0, "");
                    }
                }
            });
        }
    }

    /**
     * Holds the most recently shown HintDialog; each show replaces it, and the confirm listener
     * reads this field at click time.
     */
    static HintDialog dialog = null;

    /**
     * The force parameter decides whether the cancel button exists. The dialog is shown first and
     * its text is filled in afterwards by setContent.
     */
    static void show(final Context activity, JumpEntity jump, boolean force) {
        dialog = new HintDialog(activity, force);
        dialog.show();


        // For each language_list entry whose language equals Locale.getDefault().getLanguage(),
        // the dialog text is taken from that entry, so if several match the last one wins. With no
        // match, or a null or empty list, the JumpEntity getters are used; they prefer the
        // LanguageItem picked in isForceUpdate from DHDeviceUtils.getLanguage. Example: locale
        // "fr" with entries "en" and "fr" uses the fr entry; with only "en" it falls back to the
        // getters.
        if (jump.language_list != null && jump.language_list.size() > 0) {
            boolean match = false;
            for (Language language : jump.language_list) {
                String lange = Locale.getDefault().getLanguage();//判断系统当前语言方式一
                if (lange.equals(language.language)) {
                    match = true;
                    dialog.setContent(language.modifyContent, language.titleContent, language.okContent, language.cancelContent);
                }
            }
            if (!match) {
                dialog.setContent(jump.getContent(), jump.getTips(), jump.getOk(), jump.getCancel());
            }
        } else {
            dialog.setContent(jump.getContent(), jump.getTips(), jump.getOk(), jump.getCancel());
        }
        // When updateStatus is "3" the confirm button only dismisses the dialog; for any other
        // status it calls jump and the dialog stays open.
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(jump.updateStatus)) {
                    dialog.dismiss();
                } else {
                    jump(activity, jump);
                }
            }
        });
        // Hands the entity, the force flag and the context to DHUpdateDialogLifeCycle, registered
        // against this Activity through DHActivityManager.
        DHActivityManager.register((Activity) activity, new DHUpdateDialogLifeCycle(jump, force, activity));
    }

    /**
     * redirectType "1" opens redirectUrl with a plain ACTION_VIEW intent; "2" goes through
     * launchAppDetail with redirectPackageName; any other value does nothing.
     */
    static void jump(Context activity, JumpEntity jump) {
        if ("1".equals(jump.redirectType)) {
            Uri uri = Uri.parse(jump.redirectUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
        if ("2".equals(jump.redirectType)) {
            Log.d("redirectPackageName   " + jump.redirectPackageName);
            launchAppDetail(activity, jump.redirectUrl, jump.redirectPackageName);
        }
    }

    /**
     * 内部类实现了RoundRectShape 。（圆角矩形）
     */
    static class DHRoundRectShape extends RoundRectShape {
        /**
         * Corner radius used by draw; the constructor passes radii built from the same value to
         * the parent shape.
         */
        float mRadius = 0;

        /**
         * 构造方法传人外径，圆角的设置。后面的两个参数如果是空，默认是一样的效果
         */
        public DHRoundRectShape(float[] outerRadii, RectF inset,
                                float[] innerRadii, float radius) {
            super(outerRadii, inset, innerRadii);
            mRadius = radius;
        }

        /**
         * The parent shape is drawn first, then a white rounded rectangle covering the full shape
         * bounds is drawn over it, so the result is white with mRadius corners whatever colour the
         * ShapeDrawable's paint had.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            // 这个是绘图方法,上面传人的参数对象会在后面用到
            super.draw(canvas, paint);
            // 得到绘图的宽高
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            // rect 是最后绘制的矩形，就是我们显示圆角矩形的面积
            RectF rectF = new RectF(rect);
            // 抗锯齿，不多说
            paint.setAntiAlias(true);
            // 这里是canvas的背景，设置成透明
            canvas.drawARGB(0, 0, 0, 0);
            // 这一句是设置我们的整体背景颜色，也就是我们圆角矩形之外，覆盖内容的背景颜色
            paint.setColor(0xffffffff);
            // 这里要说明的是，canvas会覆盖所有的背景色，如果我们设置背景图片，那么会重新绘制一个在rectF的区域上，
            // 但是所有的背景图片或背景颜色都会被覆盖为上面的两句代码的效果
            // 这里就是画出我们的矩形和我们指定的圆角弧度x和y方向的弧度设置
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        }
    }


    /**
     * Modal dialog built in code: a 400dp-wide white rounded panel centred in a translucent
     * full-window theme, with a title, a message and a right-aligned row of buttons. The cancel
     * button is added only when force is false.
     */
    public static class HintDialog extends Dialog {
        private float radius = 0.0f;
        private Context activity = null;
        private RelativeLayout root = null;
        private int width = 0;
        private int pading = 0;
        private int gap = 0;
        private int topGap = 0;
        private LinearLayout layout = null;
        private LinearLayout clickLayout = null;
        private TextView hintView = null;
        private TextView contentView = null;
        private TextView confirmView = null;
        private TextView cancelView = null;
        private boolean force = false;

        public HintDialog(Context context, boolean force) {
            // The translucent no-title theme leaves everything outside the panel see-through.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            activity = context;
            // setAttribute does not read force, but initView does, so the force assignment must
            // come before initView.
            setAttribute(context);
            this.force = force;
            initView(context);
        }

        @SuppressLint("InlinedApi")
        @TargetApi(23)
        private void setAttribute(Context context) {
            // Back presses do not close the dialog; only the buttons can.
            setCancelable(false);
            Window window = getWindow();
            if (window == null) {
                Log.w("system dialog", "dialog window is null");
            } else {
                // The window type is raised to an overlay type only when the app's manifest
                // requests SYSTEM_ALERT_WINDOW; otherwise the window keeps its default dialog
                // type.
                PackageInfo packageInfo = DHAndroidUtils.getInstallPackageInfo(context, context.getPackageName());
                boolean isContains = false;
                if (packageInfo != null) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                        String[] permissionsStr = pi.requestedPermissions;
                        if (permissionsStr != null) {
                            for (String permissionStr : permissionsStr) {
                                if (permissionStr.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                    isContains = true;
                                    break;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // On API 26 and up the overlay type is TYPE_APPLICATION_OVERLAY; from 23 to 25
                // TYPE_SYSTEM_ALERT, only when Settings.canDrawOverlays is true; below 23
                // TYPE_SYSTEM_ALERT is set directly with no runtime check. Without the grant the
                // settings screen is opened and the window keeps its default type.
                if (Build.VERSION.SDK_INT >= 26) {//8.0新特性
                    if (isContains) {
                        if (Settings.canDrawOverlays(context)) {
                            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {//若没有权限，提示获取
                            // requestCount is static, so the overlay settings screen opens at most
                            // once while the class is loaded, across all dialogs. The cast
                            // requires an Activity context.
                            if (requestCount == 0) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                ((Activity) context).startActivity(intent);
                                requestCount++;
                            }
                        }
                    }
                } else {
                    if (isContains) {
                        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
                            if (Settings.canDrawOverlays(context)) {
                                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            } else {//若没有权限，提示获取
                                if (requestCount == 0) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    ((Activity) context).startActivity(intent);
                                    requestCount++;
                                }
                            }
                        } else {
                            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                    }
                }


            }
        }

        /**
         * Sizes scale with screen density. Example: density 2.0 gives radius 16px, width 800px,
         * gap 60px, topGap 40px and pading 50px.
         */
        private void initView(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            radius = metrics.density * 8.0f;
            width = (int) (metrics.density * 400.0f);
            gap = (int) (metrics.density * 30.0f);
            topGap = (int) (metrics.density * 20.0f);
            pading = (int) (metrics.density * 25.0f);
            root = new RelativeLayout(context);
            layout = new LinearLayout(context);
            clickLayout = new LinearLayout(context);
            hintView = new TextView(context);
            contentView = new TextView(context);
            confirmView = new TextView(context);
            cancelView = new TextView(context);


            // Cancel behaviour lives in DHUpdateCancelListener, given this dialog; the confirm
            // listener is attached later through setListener.
            cancelView.setTextSize(20.0f);
            cancelView.setTextColor(Color.parseColor("#FF3366"));
            cancelView.setGravity(Gravity.RIGHT);
            cancelView.setOnClickListener(new DHUpdateCancelListener(this));

            contentView.setTextSize(20.0f);
            contentView.setTextColor(Color.parseColor("#000000"));
            contentView.setGravity(Gravity.CENTER);
            hintView.setTextSize(24.0f);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(Color.parseColor("#000000"));
            confirmView.setTextSize(20.0f);
            confirmView.setTextColor(Color.parseColor("#FF3366"));
            confirmView.setGravity(Gravity.RIGHT);

            // lineParams puts gap above the title; contentParams surrounds the message with topGap
            // and pading; initParams leaves gap below the button row; tmpParams spaces each button
            // by pading on the right; params fixes the panel width and centres it.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineParams.topMargin = gap;
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.topMargin = topGap;
            contentParams.leftMargin = pading;
            contentParams.rightMargin = pading;
            contentParams.bottomMargin = topGap;
            LinearLayout.LayoutParams initParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            initParams.bottomMargin = gap;
            LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tmpParams.rightMargin = pading;
            LinearLayout.LayoutParams tmpParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tmpParams1.gravity = Gravity.CENTER;
            RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            clickLayout.setOrientation(LinearLayout.HORIZONTAL);
            clickLayout.setGravity(Gravity.RIGHT);
            // A forced dialog gets only the confirm button, so it cannot be closed from here.
            if (!force)
                clickLayout.addView(cancelView, tmpParams);
            clickLayout.addView(confirmView, tmpParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(hintView, lineParams);
            layout.addView(contentView, contentParams);
            layout.addView(clickLayout, initParams);
            // The rounded background goes on the panel, not the root, so the area around the panel
            // stays transparent.
            roundBg(layout, radius);
            root.addView(layout, params);
            setContentView(root, tmpParams1);
        }

        /**
         * The eight equal values are the x and y radii of the four corners; both optional
         * arguments are null, giving a solid shape with no inner cut-out.
         */
        public void roundBg(View mView, float mRadius) {
            float[] outRectr = {mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius};
            DHRoundRectShape mDrawable = new DHRoundRectShape(outRectr, null,
                    null, mRadius);
            ShapeDrawable mShapeDrawable = new ShapeDrawable(mDrawable);
            mView.setBackgroundDrawable(mShapeDrawable);
        }

        /**
         * A null argument becomes an empty string, so a field missing from the JSON shows blank.
         * Parameter order is message, title, confirm label, cancel label.
         */
        public void setContent(String content, String tips, String ok, String cancel) {
            if (contentView != null)
                contentView.setText(content == null ? "" : content);
            if (hintView != null)
                hintView.setText(tips == null ? "" : tips);
            if (confirmView != null)
                confirmView.setText(ok == null ? "" : ok);
            if (cancelView != null)
                cancelView.setText(cancel == null ? "" : cancel);
        }

        @Override
        public void dismiss() {
            // Views are cleared from the root only while it is visible, then the window is closed
            // by super.dismiss.
            if (root != null && root.getVisibility() == View.VISIBLE) {
                root.removeAllViews();
            }
            super.dismiss();
        }

        /**
         * A null listener is ignored, leaving any earlier one in place.
         */
        public void setListener(View.OnClickListener listener) {
            if (confirmView != null && listener != null) {
                confirmView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Static count shared by every HintDialog; only whether it is zero matters.
     */
    private static int requestCount = 0;

    /**
     * Synchronous HTTPS GET; only status 200 counts as success, and the body is decoded as UTF-8.
     * Every failure path calls onFailure with a message, and the connection is disconnected in
     * finally on every path.
     */
    private static void get(final Context activity, final String urlstr, final DHHttpCallBack<String> callBack) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlstr);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");
            if (200 == (conn.getResponseCode())) {
                InputStream in = conn.getInputStream();
                byte[] bts = getBytesByInputStream(in);
                // bts is null only when reading the stream failed; an empty body gives an empty
                // string instead.
                if (bts != null) {
                    String result = new String(bts, "UTF-8");
                    if (callBack != null)
                        callBack.onSuccess(result);
                } else {
                    if (callBack != null)
                        callBack.onFailure(null, 0, "get data null");
                }
            } else {
                if (callBack != null)
                    callBack.onFailure(null, 0, "get json error ");
            }
        } catch (MalformedURLException e) {
            if (callBack != null)
                callBack.onFailure(e, 0, "get json error " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFailure(e, 0, "get json error " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Reads the stream to its end in 8 KB chunks and returns null if a read throws. The three
     * closes each sit in their own try, so a failure in one does not skip the others.
     */
    private static byte[] getBytesByInputStream(InputStream is) {
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        byte[] buffer = new byte[1024 * 8];
        int length = 0;
        try {
            while ((length = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            // BufferedOutputStream holds up to 8192 bytes before passing them on, so without this
            // flush the tail of the body would be missing from baos.
            bos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Filled from the update.json body by DHJsonUtils.fromJson. Status fields are strings compared
     * with "1" and "3".
     */
    public class JumpEntity {
        public String result;
        public String updateStatus;
        public String modifyContent;
        public String titleContent;
        public String okContent;
        public String cancelContent;
        public String redirectType;
        public String redirectUrl;
        public String redirectPackageName;


        public List<Language> language_list;
        public String default_language;
        public Language LanguageItem;

        public boolean isSuccess() {
            return check(result);
        }

        /**
         * Lower-cases the device language and, only if LanguageItem is still null, takes the first
         * list entry whose language equals it, so repeated calls keep the first choice. Example:
         * "EN" becomes "en" and matches an entry "en". Returns true only for updateStatus "1".
         */
        public boolean isForceUpdate() {
            language = DHDeviceUtils.getLanguage().toLowerCase();
            if (LanguageItem == null && language_list != null && language_list.size() > 0) {
                Log.d("language " + language);
                for (Language item : language_list) {
                    if (item.language.equals(language)) {
                        LanguageItem = item;
                        break;
                    }
                }
            }
            return check(updateStatus);
        }

        /**
         * Holds the lower-cased device language set by isForceUpdate.
         */
        public String language;

        /**
         * True only for exactly "1"; null, "", "01" and " 1" all give false.
         */
        public boolean check(String value) {
            boolean ret = false;
            if (!TextUtils.isEmpty(value) && "1".equals(value)) {
                ret = true;
            }
            return ret;
        }

        /**
         * When LanguageItem is set its field wins even if that field is null, and setContent then
         * shows blank.
         */
        public String getTips() {
            String ret = titleContent;
            if (LanguageItem != null) {
                ret = LanguageItem.titleContent;
            }
            return ret;
        }

        public String getOk() {
            String ret = okContent;
            if (LanguageItem != null) {
                ret = LanguageItem.okContent;
            }
            return ret;
        }

        public String getContent() {
            String ret = modifyContent;
            if (LanguageItem != null) {
                ret = LanguageItem.modifyContent;
            }
            return ret;
        }

        public String getCancel() {
            String ret = cancelContent;
            if (LanguageItem != null) {
                ret = LanguageItem.cancelContent;
            }
            return ret;
        }
    }

    /**
     * One localized text set; language must equal the locale or device language code exactly.
     */
    public class Language {
        public String language;
        public String modifyContent;
        public String titleContent;
        public String okContent;
        public String cancelContent;

    }

    /**
     * Without a package name, opens url with a plain VIEW intent. With one, the intent is limited
     * to that package and started in a new task; if that throws, as when no activity in that
     * package handles it, a plain VIEW intent is tried, and a second failure is silently ignored.
     */
    public static void launchAppDetail(Context activity, String url, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e2) {

            }
        }
    }

    static boolean alreadyCancle = false;


}
