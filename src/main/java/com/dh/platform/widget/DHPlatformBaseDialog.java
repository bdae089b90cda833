/*
 * Base DialogFragment that inflates a named layout, can wire a back/close/logo header, and reports
 * outcomes to an IDHSDKCallback. showDialog stores the host activity weakly and adds the fragment
 * under a tag, replacing any fragment already under that tag. Cancelling, which includes the back
 * header button, reports failure with the user-cancel text. The close button reports the
 * force-close text and then dismisses. onDismiss releases the views and the host and resets the
 * request code and hidden flag, but it keeps the callback.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

/**
 * Dialog的基类
 */
public abstract class DHPlatformBaseDialog extends DialogFragment {
    /**
     * Result strings for callbackFail: USER_CANCEL comes from onCancel, and FORCE_CLOSE from the
     * close button and isForceClose.
     */
    private static final String USER_CANCEL = "user cancel";// 用户取消
    private static final String FORCE_CLOSE = "force close";// 强制关闭
    protected Context mCtx;
    protected ImageButton mBackBtn;
    protected ImageButton mCloseBtn;
    protected ImageView mLogo;
    protected IDHSDKCallback mCallback;
    /**
     * -1 when no request code was given; it is echoed as the first argument of onDHSDKResult and
     * reset to -1 on dismiss.
     */
    protected int mRequestCode = -1;
    /**
     * Set by hideDialog and cleared by reShowDialog and onDismiss; onResume reads it to hide the
     * dialog again.
     */
    protected boolean isHidden = false;
    /**
     * Held weakly so a pending dialog does not keep a destroyed activity alive; getShowActivity
     * returns null once the activity is collected.
     */
    private WeakReference<Activity> mShowActivity;

    public DHPlatformBaseDialog() {
        Log.v("new DHDialog");
    }

    @Override
    public void onAttach(Activity activity) {
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
        this.mCtx = activity;
        Log.v("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("onCreate");
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so mCallback and mRequestCode
        // survive when the activity is recreated.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps do not cancel, so they never trigger the USER_CANCEL callback.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 初始化头部控件
     *
     * @param view 整个布局
     */
    private void initView(View view) {
        mLogo = (ImageView) DHUIHelper.findViewById(view, "dh_logo", mCtx);

        mBackBtn = (ImageButton) DHUIHelper.findViewById(view, "dh_back", mCtx);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancels rather than dismisses, so it goes through onCancel, which reports
                // USER_CANCEL.
                cancelDialog();
            }
        });

        mCloseBtn = (ImageButton) DHUIHelper.findViewById(view, "dh_close", mCtx);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failure is reported before dismissing because onDismiss later resets
                // mRequestCode to -1.
                callbackFail(mRequestCode, FORCE_CLOSE);
                dismissDialog();
            }
        });
    }

    /**
     * 创建UI
     *
     * @param inflater         布局解析器
     * @param container        父容器
     * @param shouldInitHead   是否要初始化头部, true要初始化，false不要初始化，直接使用布局中的
     * @param dialogLayoutName dialog的布局资源文件名
     * @return 整个布局
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean shouldInitHead, String dialogLayoutName) {
        Log.v("onCreateView");
        // The layout is looked up by resource name against mCtx, which onAttach set, and it is not
        // attached to the container here.
        View view = inflater.inflate(DHResourceUtils.getLayout(dialogLayoutName, mCtx), container, false);

        if (shouldInitHead) {
            initView(view);
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout's own background show
            // instead of the theme's frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return view;
    }

    /**
     * 创建UI，并初始化头部
     *
     * @param inflater         布局解析器
     * @param container        父容器
     * @param dialogLayoutName dialog的布局资源文件名
     * @return 整个布局
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, String dialogLayoutName) {
        return onCreateView(inflater, container, true, dialogLayoutName);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");
        // Because the instance is retained, it can be restored after its host activity is gone; it
        // is then dismissed without a state check.
        if (getShowActivity() == null) {
            dismissAllowingStateLoss();// 如果已经销毁了Activity，则关闭Dialog
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(mCtx);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("onStart");
    }

    @Override
    public void onResume() {
        // If hideDialog ran before the pause, the dialog is hidden again here, since coming back
        // to the foreground shows it.
        DHUIHelper.setLanguage(mCtx);// 在super之前调用
        super.onResume();
        Log.v("onResume");
        if (isHidden) {
            hideDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPause");
    }

    /**
     * Skipping super means no dialog view state goes into the bundle, which pairs with the orphan
     * dismissal in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不调用super，不保存状态
        Log.v("onSaveInstance");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("onDetach");
    }

    /**
     * 设置顶部显示隐藏
     *
     * @param back  返回键
     * @param close 关闭键
     * @param logo  logo
     */
    protected void showHideHead(int back, int close, int logo) {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(back);
        }

        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(close);
        }

        if (mLogo != null) {
            mLogo.setVisibility(logo);
        }
    }

    /**
     * 显示头部
     */
    protected void showHead() {
        showHideHead(View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }

    /**
     * 隐藏头部
     */
    protected void hideHead() {
        showHideHead(View.GONE, View.GONE, View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.v("onCancel");
        callbackFail(mRequestCode, USER_CANCEL);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");
        // Everything tied to this showing is released, but mCallback is kept, so a reused instance
        // still reports to the same callback.
        mCtx = null;
        mLogo = null;
        mBackBtn = null;
        mCloseBtn = null;
        if (mShowActivity != null) {
            mShowActivity.clear();
        }
        mShowActivity = null;
        mRequestCode = -1;
        isHidden = false;
    }

    /**
     * index becomes mRequestCode and is passed back as requestCode in every later result.
     */
    public void setDHSDKCallback(int index, IDHSDKCallback callback) {
        this.mCallback = callback;
        this.mRequestCode = index;
    }

    public void setDHSDKCallback(IDHSDKCallback callback) {
        setDHSDKCallback(-1, callback);
    }

    /**
     * Result code 0 means success and callbackFail uses 1; nothing happens when no callback is
     * set.
     */
    protected void callbackOk(int requestCode, String resultData) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(requestCode, 0, resultData);
        }
    }

    protected void callbackFail(int requestCode, String resultData) {
        Log.d("callbackFail, request:" + requestCode + ", result:" + resultData);
        if (mCallback != null) {
            mCallback.onDHSDKResult(requestCode, 1, resultData);
        }
    }

    /**
     * 隐藏弹框
     */
    public void hideDialog() {
        Dialog dialog = getDialog();
        // Hides without dismissing, so the fragment stays added; it is skipped when the dialog is
        // not showing or the host activity is gone.
        if (dialog != null && dialog.isShowing() && getShowActivity() != null) {
            dialog.hide();
            this.isHidden = true;
            Log.v("hideDialog");
        }
    }

    /**
     * 恢复显示弹框
     */
    public void reShowDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing() && getShowActivity() != null) {
            dialog.show();
            this.isHidden = false;
            Log.v("reShowDialog");
        }
    }

    /**
     * 显示弹框
     *
     * @param activity 绑定的弹框的Activity
     * @param tag      弹框显示的tag
     */
    public void showDialog(Activity activity, String tag) {
        // Each call replaces the stored host activity.
        this.mShowActivity = new WeakReference<Activity>(activity);
        Activity host = getShowActivity();
        if (host != null) {
            FragmentManager manager = host.getFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            FragmentTransaction transaction = manager.beginTransaction();
            // The old fragment is removed and this one added in the same transaction, so only one
            // fragment stays under the tag.
            if (fragment != null) {
                Log.d("aleady add:" + fragment + " remove");
                transaction.remove(fragment);
            }
            Log.v("showDialog");
            transaction.add(this, tag);
            // Allowing state loss lets the commit run even after the host has saved its state,
            // where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        } else {
            Log.v("not attach to Activity");
        }
    }

    /**
     * 关闭弹框
     */
    public void dismissDialog() {
        Dialog dialog = getDialog();
        // Does nothing when no dialog exists or it is not showing.
        if (dialog != null && dialog.isShowing()) {
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        }
    }

    /**
     * 取消弹框
     */
    public void cancelDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        }
    }

    /**
     * 获取dialog绑定的Activity
     *
     * @return Activity
     */
    public Activity getShowActivity() {
        Activity host = mShowActivity == null ? null : mShowActivity.get();
        Log.v("host: " + (host == null ? null : host.getLocalClassName()));
        return host;
    }

    /**
     * 处理返回，强制关闭时回调失败并关闭弹框，否则恢复显示弹框
     *
     * @return 是否强制关闭
     */
    protected boolean isForceClose(String data) {
        // For example, data equal to FORCE_CLOSE reports failure with that text, dismisses and
        // returns true; any other value, null included, re-shows the dialog and returns false.
        boolean flag;
        if (FORCE_CLOSE.equals(data)) {// 强制关闭
            flag = true;
            Log.v(FORCE_CLOSE);
            callbackFail(mRequestCode, data);
            dismissDialog();
        } else {
            reShowDialog();
            flag = false;
        }
        return flag;
    }

    public interface DialogCloseListener {
        void dismiss();

        void quit();
    }
}
