/*
 * Collects an email, a password typed twice and a terms agreement, then either registers a new
 * account or links a guest account, depending on the static mode. The form is reset and the terms
 * box checked in onViewStateRestored, where the text and editor listeners are also attached; focus
 * listeners live only between onResume and onPause. Submitting checks the terms box, then the
 * password via DHSigninCfg.checkSignupPwd, then that both passwords match, and only then calls
 * DHSigninHelper. Success shows a security-mail toast, reports through callbackOk and dismisses;
 * failure shows a message and keeps the form open. Cancel and dismiss both clear the entered text
 * and errors first.
 */
package com.dh.platform.channel.esoul.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.server.DHUrl;

public class DHSignupDialog extends DHPlatformBaseDialog {
	

	public static final int MODE_SIGNUP = 0;
	public static final int MODE_LINK = 1;
	
	/**
	 * Static, so setMode on any instance changes the mode for every instance, including ones
	 * created later; it must be set before the view is built to affect the button label.
	 */
	private static int mode = MODE_SIGNUP;
	
	private EditText name;
	private EditText pwd;
	private EditText confirm;
	private CheckedTextView termsCheck;
	private boolean showTerms = false;

	public static DHSignupDialog newInstance(){
		return new DHSignupDialog();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, "dh_signup_dialog");
		name = (EditText) DHUIHelper.findViewById(v, "dh_signup_mail", mCtx);
		name.requestFocus();
		pwd = (EditText) DHUIHelper.findViewById(v, "dh_signup_pwd", mCtx);
		confirm = (EditText) DHUIHelper.findViewById(v, "dh_signup_pwd_confirm", mCtx);

		Button signup = (Button) DHUIHelper.findViewById(v, "dh_signup", mCtx);
		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// termsCheck is assigned further down, but a click can only arrive after
				// onCreateView returns, so it is set by then.
				if(termsCheck.isChecked()){
					signup(name, pwd, confirm);
				}else{
					DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_terms_agree", mCtx));
				}
			}
		});
		// The label is chosen once at view creation; changing mode afterwards does not relabel an
		// existing view.
		if(mode == MODE_LINK){
			signup.setText(DHResourceUtils.getString("dh_link_signup", mCtx));
		}else{
			signup.setText(DHResourceUtils.getString("dh_continue", mCtx));
		}
		termsCheck = (CheckedTextView) DHUIHelper.findViewById(v, "dh_signup_terms", mCtx);
		termsCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				termsCheck.setChecked(!termsCheck.isChecked());
			}
		});
		TextView link = (TextView) DHUIHelper.findViewById(v, "dh_terms_link", mCtx);
		String terms = DHResourceUtils.getString("dh_signup_terms", mCtx);
		link.setText(Html.fromHtml(terms));
		link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity activity = getShowActivity();
				if(activity != null){
					Intent intent = new Intent(activity, WebViewActivity.class);
					// NEW_TASK lets the web page open even if the activity is torn down or not in
					// the foreground while the dialog is showing.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("dh_web_url", DHUrl.termsUrl(mCtx));
					activity.startActivity(intent);
					
					showTerms = true;
				}
			}
		});

		// Both password fields share the same limits: at most 20 characters, and MyInputFilter
		// drops whitespace-only input.
		MyInputFilter myFilter = new MyInputFilter();
		pwd.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(20),
				myFilter
		});
		confirm.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(20),
				myFilter
		});
		return v;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		resetEditText();
		// Set after super restores view state, so the terms box is checked every time, overriding
		// any saved unchecked state.
		termsCheck.setChecked(true);
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("afterTextChanged");
				// Typing in the email field removes any error shown on it from a previous check.
				name.setError(null);
			}
		});
		pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME next action or a key-down event triggers the password check;
				// returning false leaves the default editor handling, such as moving focus, in
				// place.
				if(actionId == EditorInfo.IME_ACTION_NEXT || event.getAction() == KeyEvent.ACTION_DOWN){
					if(!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)){
						pwd.requestFocus();
					}
				}
				return false;
			}
		});
		confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN){
					if(!checkConfirmPwd(pwd, confirm)){
						confirm.requestFocus();
					}
				}
				return false;
			}
		});
	}

	private boolean checkConfirmPwd(EditText pwd, EditText confirm){
		// Both sides are trimmed before comparing, so "abc " and "abc" count as matching.
		boolean result = pwd.getText().toString().trim().equals(confirm.getText().toString().trim());
		if(!result){
			confirm.setError(DHResourceUtils.getString("dh_err_pwd_consistent", mCtx));
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("hasFocus: " + hasFocus);
			}
		});
		
		confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("hasFocus: " + hasFocus);
				if(hasFocus){
					// Posting the check lets the focus change to confirm finish first; if the
					// password fails, focus is sent back to the password field.
					confirm.post(new Runnable() {
						
						@Override
						public void run() {
							if(!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)){
								pwd.requestFocus();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so the focus checks run only while the dialog is resumed.
		name.setOnFocusChangeListener(null);
		confirm.setOnFocusChangeListener(null);
	}

	@Override
	public void cancelDialog() {
		// Cleared before super so nothing typed remains if the same dialog instance is shown
		// again.
		clearEditText();
		super.cancelDialog();
	}

	@Override
	public void dismissDialog() {
		clearEditText();
		super.dismissDialog();
	}

	private void signup(EditText name, EditText pwd, EditText confirm){

		// Checks run in order and stop at the first failure, moving focus to the field that
		// failed.
		if(!DHSigninCfg.checkSignupPwd(mCtx, name, pwd)){
			pwd.requestFocus();
		}else if(!checkConfirmPwd(pwd, confirm)){
			confirm.requestFocus();
		}else{
			String accountStr = name.getText().toString().trim();
			// Sends the trimmed values, matching the trimmed comparison in checkConfirmPwd.
			String passwordStr = pwd.getText().toString().trim();
			if(mode == MODE_SIGNUP){
				signup(accountStr, passwordStr);
			}else{
				linkSignup(accountStr, passwordStr);
			}
		}
	}
	
	private void linkSignup(String accountStr, String passwordStr) {
		final Activity activity = getShowActivity();
		if(activity != null){
			DHSigninHelper.getInstance().guestLinkSignup(activity, accountStr, passwordStr, new IDHSDKCallback() {
				
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
					// Only requestCode 23 results are handled here; any other code is ignored.
					if(23 == requestCode){
						if(0 == resultCode){
							showSecurityEmailHint();
							
							callbackOk(requestCode, resultData);
							dismissDialog();
						}else{
							DHSigninCfg.showLinkSignupFail(mCtx, resultData);
						}
					}
				}
			});
		}
	}

	private void signup(String accountStr, String passwordStr){
		
		final Activity activity = getShowActivity();
		if(activity != null){
			DHSigninHelper.getInstance().signup(getShowActivity(), accountStr, passwordStr, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
					// Plain sign-up results arrive with requestCode 1; resultCode 0 is success,
					// any other value shows the failure message and keeps the form open.
					if(1 == requestCode){
						if(0 == resultCode){
							showSecurityEmailHint();
							
							callbackOk(requestCode, resultData);
							dismissDialog();
						}else{
							DHSigninCfg.showSignupFail(mCtx, resultData);
						}
					}
				}
			});
		}
	}
	
	private void showSecurityEmailHint(){
		DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_security_mail_hint", mCtx));
	}
	
	private void resetEditText(){
		clearEditText();
		focusOnName();
	}
	
	private void clearEditText(){
		name.setText(null);
		pwd.setText(null);
		confirm.setText(null);
		
		name.setError(null);
		pwd.setError(null);
		confirm.setError(null);
	}
	
	private void focusOnName(){
		confirm.clearFocus();
		pwd.clearFocus();
		name.requestFocus();
	}
	
	public void setMode(int mode){
		DHSignupDialog.mode = mode;
	}
	
	/**
	 * Drops any inserted chunk that is empty or whitespace-only after trimming: typing " " inserts
	 * nothing, while pasting "a b" is kept whole because its trimmed form is not empty. Deletions
	 * pass an empty source and return "", so deleting still works.
	 */
	private class MyInputFilter implements InputFilter{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if("".equals(source.toString().trim())){
				return "";
			}
			return source;
		}
		
	}
}
