/*
 * Shows the account from a previous sign-in, runs a two-second countdown with a waiting animation,
 * then signs in again with that account's stored credentials unless the user taps the change
 * button first. The account arrives as a serialized DHSigninInfo under the "signinfo" argument key
 * and is read back in onCreate. The countdown starts in onViewStateRestored and stops on the
 * change click and in onDestroyView; isStart keeps the timer from being started twice or cancelled
 * when idle. A sign-in result with requestCode 1 dismisses the dialog and is passed to mCallback,
 * and missing info reports 1/1 at once.
 */
package com.dh.platform.channel.esoul.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.widget.DHPlatformBaseDialog;

public class DHSigninHistoryDialog extends DHPlatformBaseDialog {

	/**
	 * True only between a successful timer.start() and the next cancel, so startCountDown and
	 * cancelCountDown can each be called repeatedly without restarting or double-cancelling the
	 * timer.
	 */
	private boolean isStart = false;
	private DHSigninInfo info;
	private CountDownTimer timer;
	private AnimationDrawable waitingAnim;

	/**
	 * Passing the info through the arguments bundle, not a field, lets onCreate recover it when
	 * the fragment is recreated.
	 */
	public static DHSigninHistoryDialog newInstance(DHSigninInfo info){
		DHSigninHistoryDialog signinHistoryDialog = new DHSigninHistoryDialog();
		Bundle arg = new Bundle();
		arg.putSerializable("signinfo", info);
		signinHistoryDialog.setArguments(arg);
		return signinHistoryDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg != null){
			info = (DHSigninInfo) arg.getSerializable("signinfo");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");
		ImageView waitingImv = (ImageView) DHUIHelper.findViewById(view, "dh_signin_waiting", mCtx);
		waitingImv.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
		// The cast only holds if the "dh_waiting" drawable resource is an animation list;
		// otherwise it throws ClassCastException here.
		waitingAnim = (AnimationDrawable) waitingImv.getBackground();

		TextView name = (TextView) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
		name.setText(info == null ? "" : info.getAccountview());
		final Button change = (Button) DHUIHelper.findViewById(view, "dh_signin_change", mCtx);
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelCountDown();
				cancelDialog();
			}
		});
		// 2000 ms total with 1000 ms ticks; onTick logs whole seconds left, so 1999 ms remaining
		// logs 1.
		timer = new CountDownTimer(2 * 1000, 1 * 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				Log.v("onTick:  " + millisUntilFinished / 1000);
			}
			
			@Override
			public void onFinish() {
				// Disabled before the sign-in starts so the user can no longer cancel once the
				// request is on its way.
				change.setEnabled(false);
				Log.v("onFinish");
				historySignin();
			}
		};

		// The view is still returned, but the dialog is dismissed and the caller is told that no
		// history exists.
		if(info == null){
			noHistoryException();
		}
		return view;
	}

	private void noHistoryException(){
		dismissDialog();
		if(mCallback != null){
			mCallback.onDHSDKResult(1, 1, "no histroy signin info");
		}
	}

	/**
	 * If no show activity exists the request is skipped and no callback fires at all; only
	 * requestCode 1 results are handled, resultCode 1 additionally shows the failure message, and
	 * every requestCode 1 result dismisses and is forwarded unchanged.
	 */
	private synchronized void historySignin(){
		if(info != null){
			if(getShowActivity() != null){
				DHSigninHelper.getInstance().historySignin(getShowActivity(), 
						info.getUid(), info.getUname(), info.getToken(), info.getRegion(), new IDHSDKCallback() {
							
							@Override
							public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
								if(1 == requestCode){
									if(1 == resultCode){
										DHSigninCfg.showSigninFail(getShowActivity(), resultData);
									}
									dismissDialog();
									if(mCallback != null){
										mCallback.onDHSDKResult(requestCode, resultCode, resultData);
									}
								}
							}
						});
			}
		}else{
			noHistoryException();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(getShowActivity() != null){
			startCountDown();
		}
	}

	private synchronized void startCountDown(){
		// Without the isStart check a second call would restart the two-second window from zero.
		if(timer != null && !isStart){
			timer.start();
			isStart = true;
		}

		if(waitingAnim != null && !waitingAnim.isRunning()){
			waitingAnim.start();
		}
	}

	private synchronized void cancelCountDown(){
		if(timer != null && isStart){
			timer.cancel();
			isStart = false;
		}

		if(waitingAnim != null && waitingAnim.isRunning()){
			waitingAnim.stop();
		}
	}

	@Override
	public void onDestroyView() {
		cancelCountDown();
		super.onDestroyView();
		timer = null;
		waitingAnim = null;
	}
}
