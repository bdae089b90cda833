/*
 * Shows a grid of login channels the current account can be linked to, with one column per channel
 * name passed to newInstance. Channels already linked, set through setLinkedAccount, are listed in
 * a toast when the view is built, and a tap on them gives a toast instead of a link request. A tap
 * on any other channel calls DHPlatform2dhunion.link with CrossLoginCallback. On request code 23
 * with result 0, that callback reports success and dismisses; other results are passed to
 * isForceClose. The back key and the close button report failure code 23 "link cannel".
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHLinkDialog extends DHPlatformBaseDialog {
	
	private GridView dhui_grid_view;
	private LinkAdapter linkAdapter = null;
	/**
	 * Channel names from arguments; each picks the drawable "dhui_login_<channel>_bg" and, when
	 * linked, the string "dh_signin_<channel>".
	 */
	private String[] mChannels;
	/**
	 * Set only through setLinkedAccount and not kept in arguments, so it must be supplied before
	 * the view is created.
	 */
	private LinkedInfo[] infos;
	/**
	 * Taken from the inflater in onCreateView; onStart uses it for the dp conversion, which relies
	 * on onCreateView having run first.
	 */
	private Context context;
	
	public static DHLinkDialog newInstance(@NonNull String[] channels) {
		Bundle args = new Bundle();
		args.putStringArray("channels", channels);
		DHLinkDialog dhLinkDialog = new DHLinkDialog();
		dhLinkDialog.setArguments(args);
		return dhLinkDialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			mChannels = b.getStringArray("channels");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// onCreateView later sets this to false on the same dialog, and that later value is the
		// one in effect.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// 300dp converted for the screen, e.g. 600 px at density 2.0; the height follows the
		// content.
		layoutParams.width = dip2px(context, 300);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);//背景设置透明
		getDialog().getWindow().setDimAmount(0.1f);//设置背景昏暗度
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts only when the back key is released, and returning true consumes the event
				// so the dialog's own back handling does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					callbackFail(23, "link cannel");
					dismissDialog();
					return true;
				}
				return false;
			}
		});

		context = inflater.getContext();
		//动态获取自定义布局
		View view = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui_login", context), null);
		//gridView布局
		dhui_grid_view = (GridView) view.findViewById(DHResourceUtils.getId("dhui_grid_view", context));
		linkAdapter = new LinkAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));
		ArrayList<String> channels = new ArrayList<String>();
		if (mChannels != null && mChannels.length > 0) {
			for (String channel : mChannels) {
				if (!DHTextUtils.isEmpty(channel) && ChannelHelper.getChannelInstance(channel) != null) {
					Log.d("channel:" + channel);
				}
				channels.add(channel);
			}
		}
		Log.d("channels:" + channels.size());
		if (channels.size() > 0) {
			// One column per channel, e.g. three channels make a single row of three; with none,
			// no adapter is set and the grid stays empty.
			dhui_grid_view.setNumColumns(channels.size());
			linkAdapter.addAll(channels);
			dhui_grid_view.setAdapter(linkAdapter);
		}
		boolean no_logo = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_nologo");
		if (no_logo) {
			// INVISIBLE hides the logo but keeps its space, so the layout does not shift.
			view.findViewById(DHResourceUtils.getId("dhui_logo", context)).setVisibility(View.INVISIBLE);
		}
		view.findViewById(DHResourceUtils.getId("dhui_btn_close", context)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				callbackFail(23, "link cannel");
			}
		});

		showHideLinkedInfo(infos);
		return view;
	}

	/**
	 * Joins the display names of the linked channels with spaces and fills them into the
	 * "dh_err_link_login" format, e.g. two entries give "NameA NameB" after trimming; null or
	 * empty infos shows nothing.
	 */
	private void showHideLinkedInfo(LinkedInfo[] infos) {
		if (infos != null) {
			int size = infos.length;
			if (size > 0) {
				String hint = "";
				for (int i = 0; i < size; i++) {
					hint += getLinkHint(getActivity(), infos[i].channel) + " ";
				}
				String toast = String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim());
				DHUIHelper.ShowToast(context, toast);
			}
		}
	}

	private String getLinkHint(Context context, String linkedChannel) {
		return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
	}

	private void showSigninFail(Context ctx) {
		DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_link", ctx));
	}

	/**
	 * Linear match by channel name; null or empty infos means nothing is linked.
	 */
	private boolean hasLinked(String channel) {
		if (infos != null) {
			int size = infos.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (channel.equals(infos[i].channel)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private class LinkAdapter extends ArrayAdapter<String> {

		private final int resId;
		private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

		public LinkAdapter(Context context, int resource) {
			super(context, resource);
			resId = resource;
		}

		/**
		 * Needs a host activity from getShowActivity and a non-empty channel, otherwise it shows
		 * the generic link-failure toast.
		 */
		private void doLink(String channel) {
			Log.d("doLink:" + channel);
			Activity host = getShowActivity();
			if (host != null && !DHTextUtils.isEmpty(channel)) {
				if (!hasLinked(channel)) {
					DHPlatform2dhunion.getInstance().link(getActivity(), channel, crossLoginCallback);
				} else {
					DHUIHelper.ShowToast(host, DHResourceUtils.getString("dh_err_linked", mCtx));
				}
			} else {
				showSigninFail(mCtx);
			}
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				// Inflates a new row only when there is no recycled view to reuse.
				view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
			} else {
				view = convertView;
			}
			TextView channelName = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
			ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(view, "dhui_item_btn", mCtx);
			final String channel = getItem(position);
			// The listener is set again on every bind, so a recycled view links the channel of its
			// current position.
			item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLink(channel);
				}
			});
			if (!DHTextUtils.isEmpty(channel)) {
				DHUIHelper.setLanguage(getActivity());
				item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
				// Capitalises only the first letter, e.g. "abc" becomes "Abc"; the empty check
				// above keeps substring from running on an empty name.
				channelName.setText(channel.substring(0, 1).toUpperCase() + channel.substring(1));
			}
			return view;
		}
	}

	private class CrossLoginCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			// Only request code 23 is handled, and result 0 means success; any other code is
			// ignored.
			if (requestCode == 23) {
				if (resultCode == 0) {
					Activity activity = getActivity();
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
					callbackOk(requestCode, resultData);
					dismissDialog();
				} else {
					isForceClose(resultData);
				}
			}
		}
	}


	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 1dp at density 2.75 gives
		// 3.25, which becomes 3.
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse, e.g. 100 px at density 3.0 gives 33.83, which becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}


	/**
	 * Call this before the view is built for the linked-channel toast to appear; hasLinked reads
	 * the same array when a channel is tapped.
	 */
	public void setLinkedAccount(LinkedInfo[] infos) {
		this.infos = infos;
	}
}
