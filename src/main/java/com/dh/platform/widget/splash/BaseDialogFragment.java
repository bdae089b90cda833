/*
 * Shows a DialogFragment on a given Activity, keeps the Activity it attaches to, and drops the
 * show-time reference on dismissal. showDialog stores a weak reference to the host, removes any
 * fragment already under the same tag, adds this one and commits even after state has been saved.
 * onCreate retains the instance and picks a no-title dialog theme. onStart runs after onAttach has
 * set mActivity, and it centers the window and sizes it to fill the screen. dismissDialog and
 * cancelDialog act only while the dialog is showing.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

/**
 * Base DialogFragment：所有的DialogFragment都集成此类，方便统一管理
 */

public class BaseDialogFragment extends DialogFragment{

    /**
     * 用于打印日志的标识，建议每个DialogFragment对象都使用独立的Tag
     * 方便日志调试过程中的日志过滤
     */
    public final String logTag = this.getClass().getSimpleName();

    /**
     * 对附着的Activity的引用，在onAttach时赋值
     */
    protected Activity mActivity;

    /**
     * 在Dialog被显示出来时会通过showDialog()方法传入目标Activity引用。
     * 使用弱引用，方便在dismiss的时候解绑Dialog和Activity。
     */
    private WeakReference<Activity> mShowActivity;

    /**
     * 这两个方法调用顺序为：
     * onAttach(Activity activity)-->onCreate(Bundle savedInstanceState)
     * 在onAttach方法中获取Activity引用，赋值给mActivity
     * @param mActivity DialogFragment依附的Activity
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "----> onCreate");
        super.onCreate(savedInstanceState);
        // Retained instances survive configuration changes of the Activity, so fields such as
        // mShowActivity are kept across recreation.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    /**
     * Scales a value by a third of the display density. For example, px 300 on a density 2.0
     * screen gives 300 / 3 * 2.0 = 200; the result is truncated to int.
     */
    public static int px2abpx(Context mContext, float px){
        float density=mContext.getResources().getDisplayMetrics().density;
        return (int)(px/3*density);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        int w = -1;
        int h = -1;
        // Reads isLandScape from the framework configuration of the attached Activity, with true
        // as the default. Both branches give -1, which is MATCH_PARENT, so the window fills the
        // screen in either orientation.
        boolean isLandScape  = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape",true);
        if (isLandScape){
            h = -1;
            w = -1;
        }else {
            h = -1;
            w = -1;
        }
        lp.width = w; //宽高可设置具体大小
        lp.height = h;
        dialogWindow.setAttributes(lp);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 隐藏Dialog。Dialog被dismiss后，系统将通过onDestroyView来解绑View，
     * 此处采用dismissAllowingStateLoss，允许在Activity保存状态后再提交。
     */
    public void dismissDialog() {
        Dialog dialog = this.getDialog();
        // A null or hidden dialog is left alone, so repeated calls do nothing after the first.
        if (dialog != null&&dialog.isShowing()) {
            Log.v("dismissDialog");
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * 取消对话框
     */
    public void cancelDialog() {
        Dialog dialog = this.getDialog();
        if (dialog != null&&dialog.isShowing()) {
            Log.v("cancelDialog");
            // Dialog.cancel also notifies any cancel listener before dismissing, unlike
            // dismissDialog.
            dialog.cancel();
        }
    }

    /**
     * 返回通过showDialog()传入的Activity，未显示或已被回收时返回null。
     */
    public Activity getShowActivity() {
        Activity host = null != mShowActivity ? mShowActivity.get() : null;
        Log.v("host: " + ((null != host) ? host.getLocalClassName() : null));
        return host;
    }

    /**
     * 显示Dialog，这里把目标Activity对象传进来，也就是显示这个Dialog的Activity。
     * @param activity 用于显示这个Dialog的Activity
     * @param tag      Fragment的Tag，已存在相同Tag的Fragment会先被移除
     */
    public void showDialog(Activity activity, String tag) {
        this.mShowActivity = new WeakReference<Activity>(activity);
        // Read back through the weak reference so that a null Activity is handled by the same
        // check.
        Activity host = getShowActivity();
        if (null != host) {
            FragmentManager fm = host.getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if(fragment!=null)
            {
                Log.d("aleady add:"+fragment+" remove");
                ft.remove(fragment);
            }
            ft.add(this,tag);
            // commitAllowingStateLoss lets the add go through after the host has saved its state,
            // at the cost of losing the transaction if the Activity is restored.
            ft.commitAllowingStateLoss();
        } else {
            Log.v("not attach to Activity");
        }
    }

    /**
     * Dialog被取消时的回调，此处我们解除弱引用
     * 注意，无论是调用dismiss();还是cancel();都会回调到此处。
     * @param dialogInterface 对话框
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        Log.v("onDismiss");
        if (null != mShowActivity) {
            mShowActivity.clear();
        }
        mShowActivity = null;
    }
}
