/*
 * Shows a dialog listing the sign-in channels passed in its arguments and, depending on the link
 * flag, logs in or links an account through DHPlatform2dhunion when a row is tapped. A separate
 * button logs in through the "dianhun" channel instance, and a guest button runs guest login. If
 * guest login reports result 5, the bound channels are stored in infos, shown in a toast, and the
 * guest button is hidden. Channel and link results share one CrossLoginCallback: success reports
 * back and closes the dialog, and failure goes to isForceClose. The back key and the close button
 * report a cancellation.
 */
package com.dh.platform.channel.dhunion.ui.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class DHSigninUnionDialog extends DHPlatformBaseDialog {
	/**
	 * Read back from the arguments in onCreate and false by default; it picks link or login for
	 * each row, the cancel code on close, and whether the guest button shows.
	 */
	private boolean isLink =false;
	private String[] mChannels;
	private Context context;
	private Button guest;
	private CrossLoginCallback crossLoginCallback;
	/**
	 * Channels already bound to the account, set through setLinkedAccount or from a guest login
	 * that returns result 5; null or empty means none are known.
	 */
	private LinkedInfo[] infos;

	/**
	 * Channels and the flag go into the arguments bundle so they survive fragment recreation;
	 * onCreate reads them back, and onCreateView needs mChannels to be non-null.
	 */
	public static DHSigninUnionDialog newInstance(@NonNull String[] channels, boolean isLink) {
		Bundle args = new Bundle();
		args.putStringArray("channels", channels);
		args.putBoolean("isLink",isLink);
		DHSigninUnionDialog fragment = new DHSigninUnionDialog();
		fragment.setArguments(args);
		return fragment;
	}

	public static DHSigninUnionDialog newInstance(@NonNull String[] channels) {
		return newInstance(channels,false);
	}

	private boolean isLink(){
		return isLink;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChannels = bundle.getStringArray("channels");
			isLink=bundle.getBoolean("isLink");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removing the title has to happen before the dialog's content is set, so it runs here
		// before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().getWindow().setDimAmount(0.1f); // 昏暗度
		getDialog().setCanceledOnTouchOutside(false);
		// Only the key release is handled, so one press cancels once. It always reports code 1,
		// even in link mode, and returning true stops the default back handling from also running.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {  //监听按钮
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					callbackFail(1,"login cannel");
					dismissDialog();
					return true;
				}
				return false;
		}
		});
		context = inflater.getContext();
		int id = DHResourceUtils.getLayout("dialog_dhui2_login", context);
		Log.d("id:" + id);
		View view = inflater.inflate(id, container, false);
		ListView listView = (ListView) DHUIHelper.findViewById(view, "dhui2_signin_list", context);
		Button extra = (Button) DHUIHelper.findViewById(view, "dhui2_signin_account", context);

		guest = (Button) DHUIHelper.findViewById(view, "dhui2_signin_guest", context);
		if(isLink()) guest.setVisibility(View.GONE);
		else guest.setVisibility(View.VISIBLE);

		// The log text is built as "[a,b," and the substring drops the trailing comma, so channels
		// {"google","line"} log as "[google,line]".
		ArrayList<String> channels = new ArrayList<>();
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i = 0; i < mChannels.length; i++) {
			channels.add(mChannels[i]);
			str.append(mChannels[i] + ",");
		}
		final int resId;
		// Exactly three channels use the alternate row layout with a 12-pixel divider; any other
		// count uses the default row layout.
		if (mChannels.length == 3) {
			resId = DHResourceUtils.getLayout("dialog_dhui2_item2", context);
			listView.setDividerHeight(12);
		} else {
			resId = DHResourceUtils.getLayout("dialog_dhui2_item", context);
		}
		final SigninAdapter signinAdapter = new SigninAdapter(context, resId);
		Log.d("channels:" + str.toString().substring(0, str.length() - 1) + "]");
		crossLoginCallback = new CrossLoginCallback();
		// With no channels, the list gets no adapter or click listener, and only the extra, guest
		// and close buttons do anything.
		if (channels.size() > 0) {
			signinAdapter.addAll(channels);
			listView.setAdapter(signinAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final String channel = signinAdapter.getItem(position);
					if (isLink()) {
						doLink(channel);
					} else {
						doLogin(channel);
					}
				}
			});
		}

		extra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no activity is showing, the tap does nothing and shows no message.
				Activity activity = getShowActivity();
				if (activity != null) {
					String dianhunValue = "dianhun";
					ChannelHelper.getChannelInstance(dianhunValue).login(activity, crossLoginCallback);
				}
			}
		});

		guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getShowActivity();
				if (activity != null) {
					DHPlatform2dhunion.getInstance().guestLogin(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							Log.d("onDHSDKResult:"+resultData);
							// A code 0 result closes the dialog. Failures other than result 5
							// leave the dialog open with no message.
							if (requestCode == 1) {
								if (resultCode == 0) {
									callbackOk(requestCode, resultData);
									dismissDialog();
								} else {
									GuestLoginData logindata = DHJsonUtils.fromJson(resultData,GuestLoginData.class);
									if(logindata!=null&&logindata.result==5){
										setLinkedAccount(logindata.bindChannel);
										showHideLinkedInfo(infos);
									}
								}
							}
						}
					});

				} else {
					// Here the dialog is only hidden, not dismissed, and no failure result is
					// reported to the caller.
					showSigninFail(mCtx);
					hideDialog();
				}
			}
		});

		View close=DHUIHelper.findViewById(view, "dhui2_btn_close", context);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then cancellation is reported with code 1 when
				// logging in or 23 when linking.
				dismissDialog();
				if(!isLink()) callbackFail(1,"cancel login");
				else callbackFail(23,"cancel link");
			}
		});
		// Applies any infos set through setLinkedAccount before the view was created.
		showHideLinkedInfo(infos);
		return view;
	}

	private void doLogin(String channel) {
		Log.d("doLogin:"+channel);
		Activity activity = getShowActivity();
		if (activity != null && !DHTextUtils.isEmpty(channel)) {
			DHPlatform2dhunion.getInstance().login(activity, channel, crossLoginCallback);
		} else {
			showSigninFail(mCtx);
		}
	}

	private void doLink(String channel) {
		Log.d("doLink:"+channel);
		Activity activity = getShowActivity();
		if (activity != null && !DHTextUtils.isEmpty(channel)) {
			// Linking a channel that is already bound shows the dh_err_linked toast instead of
			// calling link.
			if(!hasLinked(channel)) {
				DHPlatform2dhunion.getInstance().link(getActivity(), channel, crossLoginCallback);
				return;
			}
			DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_linked",mCtx));
		} else {
			showSigninFail(mCtx);
		}
	}

	/**
	 * Linear scan that compares against each entry's channel; a null or empty array yields false.
	 */
	private boolean hasLinked(String channel){
		if(infos!=null){
			int length=infos.length;
			if(length>0){
				for (int i=0;i<length;i++){
					if(channel.equals(infos[i].channel)) return true;
				}
			}
		}
		return false;
	}

	public void setLinkedAccount(LinkedInfo[] infos){
		this.infos=infos;
	}

	private void showSigninFail(Context ctx) {
		DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
	}

	/**
	 * Builds a space-separated list of display names. For example, {"google","1599"} gives
	 * "<dh_signin_google string> TapTap", which is put into dh_err_link_login and shown as a
	 * toast. Any binding hides the guest button; otherwise its visibility follows link mode.
	 */
	private void showHideLinkedInfo(LinkedInfo[] infos){
		if (infos!=null) {
			int length=infos.length;
			if (length>0) {
				String linkedChannels="";
				for (int i=0;i<length;i++){
					linkedChannels+=getLinkHint(getActivity(),infos[i].channel)+" ";
				}
				String format=DHResourceUtils.getString("dh_err_link_login",getActivity());
				String content= String.format(format,linkedChannels.trim());
				DHUIHelper.ShowToast(context, content);
				guest.setVisibility(View.GONE);
				return;
			}
		}
		guest.setVisibility(isLink() ? View.GONE : View.VISIBLE);
	}

	private String getLinkHint(Context context,String linkedChannel){
		String channel="";
		// Both "taptap" and "1599" show the literal TapTap; any other channel looks up the string
		// resource "dh_signin_" plus the channel.
		if(!"taptap".equals(linkedChannel)&&!"1599".equals(linkedChannel)) channel=DHResourceUtils.getString("dh_signin_"+linkedChannel,context);
		else channel="TapTap";
		return channel;
	}

	/**
	 * Each row's channel view takes the drawable "dhui2_login_btn_" plus the channel name as its
	 * background, and a recycled row view is reused rather than inflated again.
	 */
	private class SigninAdapter extends ArrayAdapter<String> {
		private final int resId;

		public SigninAdapter(Context context, int resource) {
			super(context, resource);
			resId = resource;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(resId, parent, false);
			}

			final String item = getItem(position);
			TextView tvChannel = (TextView) DHUIHelper.findViewById(v, "dhui2_item_channel", mCtx);

			// An empty item keeps whatever background the recycled view already had.
			if (!DHTextUtils.isEmpty(item)) {
				int resid = DHResourceUtils.getDrawable("dhui2_login_btn_" + item, context);
				tvChannel.setBackgroundResource(resid);
			}
			return v;
		}
	}

	/**
	 * Handles only request codes 1 (login) and 23 (link) and ignores any others. Success forwards
	 * the data and closes the dialog; failure passes the data to isForceClose.
	 */
	private class CrossLoginCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			if (requestCode == 1 || requestCode == 23) {
				if (resultCode == 0) {
					callbackOk(requestCode, resultData);
					dismissDialog();
				} else {
					isForceClose(resultData);
				}
			}
		}
	}
}
