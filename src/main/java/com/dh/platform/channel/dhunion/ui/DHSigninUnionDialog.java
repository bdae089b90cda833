/*
 * Sign-in dialog that offers a list of channels, one recommended extra-channel button and a guest
 * quick-start entry. newInstance packs the channel keys, the extra channel and the guest flag into
 * the arguments, and onCreate reads them back. onCreateView wires all three entries, and onStart
 * then centers the window at 300dp wide. List taps go through DHPlatform2dhunion.login and the
 * extra button goes through the ChannelHelper instance, both with CrossLoginCallback, which on
 * success calls callbackOk and dismisses the dialog. The guest path can instead reveal channels
 * already bound, which replaces the quick-start entry with a hint.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class DHSigninUnionDialog extends DHPlatformBaseDialog {

	private String[] mChannels;

	private String mExtraChannel;

	/**
	 * Bound channels, set through setLinkedAccount or by a guest-login reply with result 5; they
	 * drive the hint, the quick-start visibility and the extra button's login parameters.
	 */
	private LinkedInfo[] infos;

	private TextView hintTv;
	private TextView quick;

	/**
	 * Defaults to true, but onCreate overwrites it whenever an arguments bundle is present, so a
	 * bundle that lacks the key yields false.
	 */
	private boolean hasGuest = true;
	
	/**
	 * Captured in onCreateView and used by onStart for the dp-to-pixel conversion, so onStart
	 * depends on the view having been created first.
	 */
	private Context context;

	/**
	 * 初始化DialogFragment
	 * 
	 * @param channels
	 *            支持的渠道（渠道标识）
	 * @return DialogFragment
	 */
	public static DHSigninUnionDialog newInstance(
			@NonNull String[] channels, @NonNull String extraChannel, boolean hasGuest) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("channels", channels);
		bundle.putString("extraChannel", extraChannel);
		bundle.putBoolean("hasGuest", hasGuest);
		DHSigninUnionDialog dialog = new DHSigninUnionDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取参数
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChannels = bundle.getStringArray("channels");
			mExtraChannel = bundle.getString("extraChannel");
			hasGuest = bundle.getBoolean("hasGuest");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}
	
	@Override
    public void onStart() {
		super.onStart();
		// The window is adjusted in onStart because the dialog window exists by then; at density
		// 2.0, 300dp gives (int)(600 + 0.5) = 600 pixels.
		Window mWindow = getDialog().getWindow();
    	WindowManager.LayoutParams lp = mWindow.getAttributes();
    	lp.gravity=Gravity.CENTER;
		// 宽度300dp，换算成像素
        lp.width= dip2px(context, 300.0f);
        // 设置高度    -2->wrap_content
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 渲染view
		View view = super.onCreateView(inflater, container,
				"dh_signin_union_dialog");
		// 头部
		showHideHead(View.GONE, View.GONE, View.GONE);
		
		// callback
		CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
		// ListView
		ListView listView = (ListView) DHUIHelper.findViewById(view,
				"dh_signin_list", mCtx);
		// 推荐登录按钮
		Button extra = (Button) DHUIHelper.findViewById(view, "dh_signin_extra",
				mCtx);
		
		context = inflater.getContext();
		
		Log.d("mExtraChannel:" + mExtraChannel);
		
		// TextUtils.isEmpty treats null and "" the same way, so a missing extra channel hides the
		// button, although the listener below is still attached.
		if(TextUtils.isEmpty(mExtraChannel)){
			extra.setVisibility(View.GONE);
		}
		
		// 推荐登录方式点击
		extra.setOnClickListener(new View.OnClickListener() {
			// For a channel other than "esoul", when bound channels exist the dialog is hidden and
			// the login receives the first "dianhun" entry's account details as a query string, if
			// both are non-empty; with no bound channels the dialog is dismissed instead. For
			// "esoul" the dialog is hidden and a plain login runs.
			@Override
			public void onClick(View arg0) {
				// 获取最上层Activity
				Activity host = getShowActivity();
				// 执行渠道验证
				if (host != null && !DHTextUtils.isEmpty(mExtraChannel)) {
					// 登录
					if (!"esoul".equals(mExtraChannel)) {
						if(infos != null && infos.length > 0){
							String account = "";
							String accountid = "";
							// Stops at the first "dianhun" entry; if there is none, account and
							// accountid stay empty and the plain login overload is used.
							for(LinkedInfo linkedInfo : infos){
								if("dianhun".equals(linkedInfo.channel)){
									account = linkedInfo.account;
									accountid = linkedInfo.accountid;
									break;
								}
							}
							
							hideDialog();
							
							// 渠道扩展参数
							if (!DHTextUtils.isEmpty(account)
									&& !DHTextUtils.isEmpty(accountid)) {
								// 扩展参数记录
								String params = "?account="+account+"&accountid="+accountid;
								
								// For example, an entry with account "abc" and accountid "1001"
								// yields the params "?account=abc&accountid=1001".
								ChannelHelper
								.getChannelInstance(mExtraChannel)
								.login(host, params, crossLoginCallback);
							} else {
								ChannelHelper
								.getChannelInstance(mExtraChannel)
								.login(host, crossLoginCallback);
							}
							
							
						}else{
							// With no bound channels, the dialog is dismissed rather than hidden
							// before the plain login.
							dismissDialog();
							ChannelHelper
							.getChannelInstance(mExtraChannel)
							.login(host, crossLoginCallback);
						}
							
					} else {
						// 先隐藏弹框
						hideDialog();
						// 渠道登录
						ChannelHelper
								.getChannelInstance(mExtraChannel).login(
										host, crossLoginCallback);
					}
				} else {
					// 提示
					showSigninFail(mCtx);
					// 隐藏
					hideDialog();
				}
			}
		});
		// 适配器
		final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
				DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
		// 数据
		ArrayList<String> channels = new ArrayList<String>();
		// 筛选可用渠道
		if (mChannels != null && mChannels.length > 0) {
			for (String channel : mChannels) {
				if (!DHTextUtils.isEmpty(channel)
						&& ChannelHelper.getChannelInstance(channel) != null) {
					channels.add(channel);
				}
			}
		}
		// Same filter as the link dialog: only non-empty keys that have a ChannelHelper instance
		// are listed.
		if (channels.size() > 0) {
			signinAdapter.addAll(channels);
			// set
			listView.setAdapter(signinAdapter);
			// 渠道点击
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
					// 获取点击渠道
					String channel = signinAdapter
							.getItem(position);
					// 获取最上层Activity
					Activity host = getShowActivity();
					// Unlike the extra button, a failed check here only shows a toast and leaves
					// the dialog showing.
					if (host != null && !DHTextUtils.isEmpty(channel)) {
						// 登录
						DHPlatform2dhunion
								.getInstance()
								.login(host, channel, crossLoginCallback);
					} else {
						// 提示
						showSigninFail(mCtx);
					}
				}
			});
		} else {
			DHUIHelper.findViewById(view, "dh_extra_line", mCtx)
					.setVisibility(View.GONE);
		}

		// Both views must be looked up before the first showHideLinkedInfo call, which writes to
		// each of them without null checks.
		hintTv = (TextView) DHUIHelper.findViewById(view, "dh_link_hint", mCtx);
		quick = (TextView) DHUIHelper.findViewById(view, "dh_quick_start", mCtx);
		
		Log.d("hasGuest:" + hasGuest);
		
		quick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Activity host = getShowActivity();
				if (host != null) {
					// Guest login has its own callback that handles only requestCode 1: result 0
					// calls callbackOk and dismisses the dialog, and any other result is parsed as
					// GuestLoginData.
					DHPlatform2dhunion.getInstance().guestLogin(host, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							// 登录回调
							if (requestCode == 1) {
								// 登录结果类型判断
								if (resultCode == 0) {
									callbackOk(requestCode, resultData);
									// 登录过程中正常关闭
									dismissDialog();
								}else{
									GuestLoginData logindata = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
									if(logindata != null){
										// Result 5 carries the bound channels, which are stored
										// before the hint is refreshed; quick start is then hidden
										// when the array is non-empty. Other failures change
										// nothing here.
										if(logindata.result == 5){
											// 显示已绑定渠道
											setLinkedAccount(logindata.bindChannel);
											showHideLinkedInfo(infos);
										}
									}
								}
							}
						}
					});
				} else {
					// 提示
					showSigninFail(mCtx);
					// 隐藏
					hideDialog();
				}
			}
		});

		// 显示或隐藏已经绑定渠道
		showHideLinkedInfo(infos);
		
		// This must run after showHideLinkedInfo, because that method makes quick start visible
		// whenever no bound channels exist and would undo this hiding.
		if(!hasGuest){
			DHUIHelper.findViewById(view, "dh_quick_start", mCtx).setVisibility(View.GONE);
		}
		
		// The separator line is also hidden when neither guest login nor an extra channel is
		// offered.
		if(!hasGuest && TextUtils.isEmpty(mExtraChannel)){
			DHUIHelper.findViewById(view, "dh_extra_line", mCtx).setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Same hint logic as the link dialog, but it also toggles quick start the opposite way: when
	 * the hint is shown, quick start is hidden, and when the hint is hidden, quick start is shown.
	 */
	private void showHideLinkedInfo(LinkedInfo[] linked) {
		if (linked != null) {
			int size = linked.length;
			if (size > 0) {
				hintTv.setVisibility(View.VISIBLE);
				String hint = "";
				for (int i = 0; i < size; i++) {
					hint += getLinkHint(getActivity(), linked[i].channel) + " ";
				}
				hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
				quick.setVisibility(View.GONE);
				return;
			}
		}
		hintTv.setVisibility(View.GONE);
		quick.setVisibility(View.VISIBLE);
	}

	
	
	private String getLinkHint(Context context, String linkedChannel){
		return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
	}

	/**
	 * 提示登录错误
	 * 
	 * @param ctx
	 */
	private void showSigninFail(Context ctx) {
		DHUIHelper.ShowToast(ctx,
				DHResourceUtils.getString("dh_err_signin_fail", ctx));
	}

	/**
	 * 列表适配器
	 * 
	 */
	private class SigninAdapter extends ArrayAdapter<String> {

		private final int resId;

		public SigninAdapter(Context context, int resId) {
			super(context, resId);
			this.resId = resId;
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(mCtx).inflate(resId,
						parent, false);
			} else {
				view = convertView;
			}
			// 名称
			TextView channelName = (TextView) DHUIHelper.findViewById(view,
					"dh_signin_channel", mCtx);
			String channel = getItem(position);
			if (!DHTextUtils.isEmpty(channel)) {
				// 资源读取语言设置
				DHUIHelper.setLanguage(getActivity());
				// The whole row gets the background drawable dh_signin_<key>_bg; only "esoul" gets
				// a text label, read from dh_signin_esoul, and every other channel gets an empty
				// one.
				view.setBackgroundResource(DHResourceUtils.getDrawable(
						"dh_signin_" + channel + "_bg", mCtx));

				if ("esoul".equals(channel))
					channelName.setText(DHResourceUtils.getString("dh_signin_"
							+ channel, mCtx));
				else
					channelName.setText("");
			}

			return view;
		}

	}

	/**
	 * 登录Callback实现方法
	 * 
	 * 
	 */
	private class CrossLoginCallback implements IDHSDKCallback {

		/**
		 * Handles only requestCode 1: result 0 calls callbackOk and dismisses the dialog, and any
		 * other result goes to isForceClose with the raw data.
		 */
		@Override
		public void onDHSDKResult(int requestCode, int resultCode,
				String resultData) {
			// 登录回调
			if (requestCode == 1) {
				// 登录结果类型判断
				if (resultCode == 0) {
					// 登录接口正常登录结束
					callbackOk(requestCode, resultData);
					// 登录过程中正常关闭
					dismissDialog();
				} else {
					// 关闭弹框
					isForceClose(resultData);
				}
			}
		}
	}
	
	/**
	 * Stores the array as given; the hint reflects it only if it is set before onCreateView or
	 * when showHideLinkedInfo runs again.
	 */
	public void setLinkedAccount(LinkedInfo[] infos){
		this.infos = infos;
	}

	/**
	 * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
	 * input to the nearest pixel; for example, 300dp at density 1.5 is (int)450.5 = 450.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Inverse of dip2px with the same rounding; for example, 600px at density 2.0 is (int)300.5 =
	 * 300.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
