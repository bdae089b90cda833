/*
 * Runs an automatic sign-in for a previously used login type. It shows the account or provider
 * name with a waiting animation, counts down two seconds, then logs in through the
 * IDHPlatformUnion for that type. The countdown and animation start when the view state is
 * restored, and they stop when the user taps change or the view is destroyed. Tapping change
 * before the timer ends dismisses the dialog and reports failure with "change account". Login
 * results with pid 1 are forwarded as callbackOk or callbackFail after dismissing.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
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

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.config.PlatformConstants;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.List;

/**
 * 自动登陆
 *
 */
public class DHSigninHistoryDialog extends DHPlatformBaseDialog {
    /**
     * Created in onCreateView and nulled in onDestroyView; startCountDown and cancelCountDown
     * check it for null.
     */
    private CountDownTimer timer;
    private AnimationDrawable waitingAnim;
    /**
     * True between timer.start and timer.cancel, so repeated onViewStateRestored calls do not
     * restart the countdown.
     */
    private boolean isStart = false;

    /**
     * -2 means no type was supplied; setName has no case for it, so the shown name is empty.
     */
    private int historytype = -2;

    public static DHSigninHistoryDialog newInstance(int type) {
        DHSigninHistoryDialog dialog = new DHSigninHistoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("historytype", type);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing "historytype" key also yields -2.
        Bundle bundle = getArguments();
        if (null != bundle) {
            historytype = bundle.getInt("historytype", -2);
        }

        View view = super.onCreateView(inflater, container, false,
                "dh_signin_history_dialog");

        ImageView waitingImv = (ImageView) DHUIHelper.findViewById(view,
                "dh_signin_waiting", mCtx);
        waitingImv
                .setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
        // The drawable must be an animation list for this cast to succeed.
        waitingAnim = (AnimationDrawable) waitingImv.getBackground();

        // 显示名字
        TextView name = (TextView) DHUIHelper.findViewById(view,
                "dh_signin_name", mCtx);
        setName(name);

        final Button change = (Button) DHUIHelper.findViewById(view,
                "dh_signin_change", mCtx);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountDown();
                changeAccount();
            }

        });

        // 2000 ms total with 1000 ms ticks: onTick logs the remaining whole seconds, and onFinish
        // fires about two seconds after start.
        timer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("onTick:  " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Change is disabled once login begins, so a tap cannot also report "change
                // account" during sign-in.
                change.setEnabled(false);
                Log.v("onFinish");
                historySignin();
            }
        };
        return view;
    }

    private void setName(TextView name) {
        String username = "";
        // Type 6 shows the account view of the first record from findRecentInfos; types 2, 1 and 5
        // show fixed provider names; any other type leaves the name empty.
        switch (historytype) {
            case 6:
                Activity activity = this.getActivity();
                if (activity != null) {
                    List<DHSigninInfo> list = DHSigninDBHelper.getIntance(activity).findRecentInfos(activity);
                    if (list != null && list.size() > 0) {
                        DHSigninInfo info = list.get(0);

                        username = info.getAccountview();
                    }
                }
                break;
            case 2:
                username = "Facebook";
                break;
            case 1:
                username = "Google";
                break;
            case 5:
                username = "Naver";
                break;
            default:
                break;

        }


        // Long names are cut; a 13-character name keeps its first 10 characters plus "...", giving
        // 13 characters.
        if (username.length() > 10) {
            username = username.substring(0, 10) + "...";
        }
        int msgRes = DHResourceUtils
                .getStringId("dh_sigin_history_logining", getActivity());

        // Html.fromHtml lets the format string carry markup around the inserted name.
        name.setText(Html.fromHtml(getString(msgRes,
                username)));
    }

    private void changeAccount() {
        dismissDialog();
        // pid 1 with "change account" tells the caller that the user declined the remembered
        // account.
        callbackFail(1, "change account");
    }

    /**
     * Called when the timer finishes; if the activity is gone, nothing happens and no callback
     * fires.
     */
    private synchronized void historySignin() {
        final Activity activity = getActivity();
        if (activity != null) {

            IDHPlatformUnion union = getLoginUnion(historytype);

            if (union != null) {

                union.login(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int pid, int code, String msg) {
                        if (1 == pid) {
                            // Every pid 1 result dismisses first and then reports success or
                            // failure with the channel's message; other pids are ignored.
                            dismissDialog();
                            if (0 == code) {
                                callbackOk(pid, msg);
                            } else {
                                callbackFail(pid, msg);
                            }

                        }
                    }
                });

            } else {
                dismissDialog();
                // When no union exists for the type's channel, failure carries the numeric type,
                // for example "no login type:6".
                callbackFail(1, "no login type:" + historytype);
            }

        }
    }

    /**
     * Maps the numeric type to a channel name through LoginType, then to the union ChannelHelper
     * holds for it, which may be null.
     */
    private IDHPlatformUnion getLoginUnion(int type) {

        PlatformConstants.LoginType loginType = new PlatformConstants.LoginType(type);
        String channel = loginType.getChannel();

        IDHPlatformUnion union = ChannelHelper.getChannelInstance(channel);
        return union;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Counting starts only while the fragment is attached to an activity.
        if (getActivity() != null) {
            startCountDown();
        }
    }

    /**
     * A second call while the timer runs leaves it alone and only restarts a stopped animation.
     */
    private synchronized void startCountDown() {
        if (timer != null && !isStart) {
            timer.start();
            isStart = true;
        }

        if (waitingAnim != null && !waitingAnim.isRunning()) {
            waitingAnim.start();
        }
    }

    private synchronized void cancelCountDown() {
        if (timer != null && isStart) {
            timer.cancel();
            isStart = false;
        }

        if (waitingAnim != null && waitingAnim.isRunning()) {
            waitingAnim.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // The countdown is cancelled before super so historySignin cannot fire after the view is
        // torn down; the nulled fields then make later start or cancel calls do nothing.
        cancelCountDown();
        super.onDestroyView();
        timer = null;
        waitingAnim = null;
    }

}
