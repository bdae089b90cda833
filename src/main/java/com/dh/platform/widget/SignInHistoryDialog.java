/*
 * Shows a "signing in with <platform>" message with a looping waiting animation, and dismisses
 * itself two seconds after the view state is restored unless the user taps the change button
 * first. The timer and animation are built in onCreateView and started from onViewStateRestored.
 * They are stopped either by the change button, which also calls the listener's onSwitchAccount
 * and dismisses, or by onDestroyView. onDestroyView drops both references and calls the listener's
 * dismiss callback, so the listener is told about every teardown.
 */
package com.dh.platform.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

public class SignInHistoryDialog extends DHPlatformBaseDialog {
    /**
     * Falls back to -2 when the arguments are missing or lack the "historytype" key that
     * newInstance writes.
     */
    private int historyType = -2;

    private HistoryListener listener;
    private CountDownTimer dismissTimer;//显示 2秒的
    /**
     * Guarded by the synchronized start and stop methods, so the timer is started at most once per
     * run and cancelled only while it is running.
     */
    private boolean timerRunning = false;
    private AnimationDrawable waitingAnimation;

    public interface HistoryListener extends DialogCloseListener{
        void onSwitchAccount();
    }

    /**
     * The type goes into the arguments bundle, so it is still readable if the framework recreates
     * the fragment.
     */
    public static SignInHistoryDialog newInstance(int historyType){
        SignInHistoryDialog historyDialog = new SignInHistoryDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("historytype", historyType);
        historyDialog.setArguments(bundle);

        return historyDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (null != bundle){
            historyType = bundle.getInt("historytype", -2);
        }

        View view = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");

        ImageView wait = (ImageView) DHUIHelper.findViewById(view, "dh_signin_waiting", mCtx);
        wait.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
        // The cast needs the "dh_waiting" drawable to be an animation drawable, otherwise it
        // throws ClassCastException.
        waitingAnimation = (AnimationDrawable) wait.getBackground();

        TextView infoText = (TextView) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
        showPlatformName(infoText);

        final Button changeBtn = (Button) DHUIHelper.findViewById(view, "dh_signin_change", mCtx);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnimations();
                onChangeAccount();
            }
        });

        // The timer runs 2000 ms and ticks every 1000 ms; onTick logs whole seconds left, for
        // example 1999 / 1000 = 1.
        dismissTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {
                Log.v("onTick:  " + l / 1000);
            }

            @Override
            public void onFinish() {
                // Disables the change button so it can no longer be tapped while the dialog closes
                // on timeout.
                changeBtn.setEnabled(false);//设置成不能点击
                Log.v("onFinish");
                dismissDialog();
            }
        };

        return view;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    private void showPlatformName(TextView infoText){
        // Missing preference gives "", which matches neither mapped key and so passes through to
        // the truncation check.
        String platformName = DHSPUtils.getInstance(getActivity()).getString("platform_name", "");
        if (platformName.equals("dianhun")){
            platformName = "云岚";
        }

        if (platformName.equals("wechat")){
            platformName = "微信";
        }

        // Keeps the text short, for example a 14-character name becomes its first 10 characters
        // plus "...".
        if (platformName.length() > 10){
            platformName = platformName.substring(0, 10) + "...";
        }
        int resId = DHResourceUtils.getStringId("dh_sigin_history_logining", getActivity());
        // The string resource is formatted with the name and then parsed as HTML, so markup in the
        // resource is rendered.
        infoText.setText(Html.fromHtml(getString(resId, platformName)));
    }

    /**
     * The listener, if set, runs before the dismiss; with no listener the dialog only dismisses.
     */
    private void onChangeAccount() {
        if (null != listener){
            listener.onSwitchAccount();
        }

        dismissDialog();
    }



    /**
     * Runs after onCreateView, so the timer and animation already exist; the getActivity check
     * skips starting them once detached.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (null != getActivity()){
            startAnimations();
        }
    }

    private synchronized void startAnimations() {
        // 启动动画
        if (null != dismissTimer && !timerRunning){
            dismissTimer.start();
            timerRunning = true;
        }
        if (null != waitingAnimation && !waitingAnimation.isRunning()) {
            waitingAnimation.start();
        }
    }

    private synchronized void stopAnimations() {
        if (null != dismissTimer && timerRunning){
            dismissTimer.cancel();
            timerRunning = false;
        }

        if (null != waitingAnimation && waitingAnimation.isRunning()) {
            waitingAnimation.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer before teardown so its onFinish cannot call dismissDialog on a
        // destroyed view.
        stopAnimations();
        super.onDestroyView();
        // After this, any further start or stop call hits the null checks and does nothing.
        dismissTimer = null;
        waitingAnimation = null;

        // The listener hears dismiss on every view destruction, whether by timeout, account change
        // or any other teardown.
        if (null != listener){
            listener.dismiss();
        }
    }
}
