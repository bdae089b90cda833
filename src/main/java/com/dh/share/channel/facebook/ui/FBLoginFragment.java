/*
 * Runs a Facebook login inside an untitled, transparent dialog fragment as soon as its host
 * activity is created, and reports the outcome through an optional listener. onActivityCreated
 * registers a callback with the shared LoginManager, logs out any current session, then starts a
 * read-permission login targeted at this fragment. The result comes back through onActivityResult,
 * which hands it to the CallbackManager so the registered callback fires. Success, cancel and
 * error each notify the listener when one is set and then dismiss the dialog, so the listener
 * should be set before showDialog.
 */
package com.dh.share.channel.facebook.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class FBLoginFragment extends DialogFragment {

	public static FBLoginFragment newInstance(){
		return new FBLoginFragment();
	}

	public interface FBLoginListener{

		void onLoginSuccess( LoginResult loginResult);

		void onLoginFail( String errorMessage);
	}

	/**
	 * Created in onActivityCreated and given every activity result in onActivityResult, so it must
	 * exist before any result arrives.
	 */
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	/**
	 * May stay null; every callback checks it before use.
	 */
	private FBLoginListener loginCallback;

	public void setFBLoginCallback( FBLoginListener callback){
		this.loginCallback = callback;
	}

	@Override
	public void onAttach(Activity activity) {
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
		Log.v("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so callbackManager and the listener survive a
		// rotation while login is in progress.
		setRetainInstance(true);
		// No titlebar
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Clears the dialog window's background so the dialog itself draws nothing behind the
		// login flow.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();

		loginManager = LoginManager.getInstance();

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d( "Login Success: "+loginResult.getAccessToken());
				if( loginCallback !=null ) loginCallback.onLoginSuccess( loginResult);
				dismissDialog();
			}

			@Override
			public void onCancel() {
				Log.d( "Login Cancel");
				if( loginCallback !=null ) loginCallback.onLoginFail( "Login Cancel");
				dismissDialog();
			}

			@Override
			public void onError(FacebookException error) {
				Log.d( "Login Error: "+(error!=null?error.toString():"facebook login error"));
				// Cancel and error both go to onLoginFail; the listener can only tell them apart
				// by the message, either "Login Cancel" or "Login Error: " plus the exception text
				// or a fixed fallback.
				if( loginCallback !=null ) loginCallback.onLoginFail( "Login Error: "+(error!=null?error.toString():"facebook login error"));
				dismissDialog();
			}
		});

		// Logging out first drops any existing access token, so the user is asked to log in again.
		loginManager.logOut();
		// Passing this fragment sends the result to its onActivityResult; the empty list requests
		// no extra read permissions.
		loginManager.logInWithReadPermissions(this, Collections.<String>emptyList());
	}

	@Override
	public void onResume() {
		super.onResume();
		DHUIHelper.setLanguage(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the registered FacebookCallback never runs and the dialog stays
		// open.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showDialog(FragmentManager fragMgr, String tag) {
		show(fragMgr, tag);
	}

	public void dismissDialog() {
		// Allowing state loss lets a callback dismiss the dialog even after the host activity has
		// saved its state, without throwing IllegalStateException.
		dismissAllowingStateLoss();
	}
}
