/*
 * Displays a non-cancelable loading spinner: a transparent, title-less dialog whose only content
 * is a 36dp ProgressBar. At most one spinner is tracked, through the static instance field.
 * showDialog posts work to the UI thread that dismisses any spinner already showing, then creates
 * and shows a fresh dialog from this object's context. dismissDialog posts work that dismisses
 * that dialog and clears the field. The context is held only through a WeakReference, and
 * showDialog and dismissDialog do nothing once it has been collected.
 */
package com.dh.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

/**
 * 加载提示框
 */
public class DHLoadingDialog extends Dialog {

    /**
     * Shared by all objects of this class, so the dialog on screen is not the object showDialog
     * was called on. volatile makes writes made on the UI thread visible to the check in
     * dismissDialog on other threads.
     */
    private static volatile DHLoadingDialog instance;

    private WeakReference<Context> contextRef;
    private ProgressBar progressBar;

    /**
     * Window settings are made here, before any content is added, because requestWindowFeature
     * must precede adding content. The ProgressBar itself is added later, on the UI thread.
     */
    public DHLoadingDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contextRef = new WeakReference<>(context);
        final Context ctx = contextRef.get();

        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initProgressBar(ctx);
                }
            });
        } else {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    initProgressBar(ctx);
                }
            });
        }
    }

    /**
     * Uses the "dh_waiting1" drawable when the context is an Activity and the id resolves to
     * non-zero. Otherwise it tints the platform's default spinner drawable with MULTIPLY.
     */
    private void initProgressBar(final Context context) {
        if (context != null) {
            progressBar = new ProgressBar(context);
            final Context ctx = contextRef.get();
            int resID = DHResourceUtils.getDrawable("dh_waiting1", ctx);
            if (ctx instanceof Activity && resID != 0) {
                progressBar.setIndeterminateDrawable(((Activity) ctx).getResources().getDrawable(resID));
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(0xFF009688,
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            // The bar is 36dp in both directions, converted with dip2px.
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(dip2px(context,36.0f),dip2px(context,36.0f));
            addContentView(progressBar,lp);
        }
    }

    /**
     * 打开并显示加载等待框
     */
    public void showDialog() {
        final Context context = contextRef.get();
        if (context != null) {
            if (context instanceof Activity) {
                Log.i("runOnUiThreadShow");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInstance();
                    }
                });
            } else {
                Log.i("handlerShow");
                DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstance();
                    }
                });
            }
        }
    }

    /**
     * Non-Activity contexts never get a dialog here. A finishing Activity is also skipped, because
     * showing a window for it would fail.
     */
    private synchronized void showInstance() {
        final Context context = contextRef.get();
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }

        if (context != null && context instanceof Activity) {
            instance = new DHLoadingDialog(context);
            if (instance != null) {
                if (!instance.isShowing() && !((Activity) context).isFinishing()) {
                    instance.show();
                }
            }
        }
    }

    /**
     * 隐藏加载等待框
     */
    public void dismissDialog() {
        final Context context = contextRef.get();
        // These checks run on the calling thread. A spinner whose show is still queued is
        // therefore not yet showing, and this call leaves it alone.
        if (context != null && instance != null) {
            if (instance.isShowing()) {
                if (context instanceof Activity) {
                    Log.i("runOnUiThreadDismiss");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissInstance();
                        }
                    });
                } else {
                    Log.i("handlerDismiss");
                    DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissInstance();
                        }
                    });
                }
            }
        }
    }

    /**
     * Clearing the field lets the next showInstance start from no dialog and drops the reference
     * to the dismissed one.
     */
    private void dismissInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * Rounds to the nearest pixel: 36dp at density 1.5 gives 54.5, cast to 54, and at density 2.0
     * gives 72.5, cast to 72.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
