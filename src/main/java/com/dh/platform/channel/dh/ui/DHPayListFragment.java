/*
 * Presents a bottom-anchored dialog listing payment channels and routes the user's choice to
 * either a native channel integration or a web payment page. Channel codes arrive through
 * newInstance arguments, while the callback, pay info and optional overseas pay info are set by
 * setters before showing. Screen orientation decides whether a grid or a list shows the same
 * adapter, and both forward taps to itemClick. Every outcome reaches the caller as requestCode 2,
 * with resultCode 0 for success and 1 for failure or cancellation. Only one instance may exist at
 * a time, tracked in a static field that onDestroy clears.
 */
package com.dh.platform.channel.dh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.DHPayWebDialog;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.config.PayType;
import com.dh.platform.utils.ChannelHelper;

import net.tsz.afinal.FinalBitmap;

public class DHPayListFragment extends DialogFragment {

	private PayListAdapter mAdapter;
	private View mContainer;
	private Context ctx;
	private IDHSDKCallback mCallback;
	private DHPlatformPayInfo mPayInfo;
	private String[] mChannels;
	private DHOverseaPayInfo mOPayInfo;
	private GridView mGridView;
	private ListView mListView;

	/**
	 * The single live instance; while it is non-null, newInstance refuses to create another.
	 */
	private static DHPayListFragment fragment;

	/**
	 * Returns null when an instance still exists, so callers must check the result; for example, a
	 * second call made before the first dialog is destroyed yields null.
	 */
	public static DHPayListFragment newInstance(String[] paytype) {
		if (fragment != null) {
			return null;
		}
		fragment = new DHPayListFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray("channels", paytype);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference is what allows the next newInstance call to succeed.
		fragment = null;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onAttach(Activity activity) {
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the channel codes live in the arguments; retaining the instance keeps the
		// setter-supplied callback and pay info across configuration changes.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChannels = bundle.getStringArray("channels");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ctx = inflater.getContext();
		final View view = inflater.inflate(DHResourceUtils.getLayout("dh_pay_list_dialog", ctx), container, false);
		mContainer = view.findViewById(DHResourceUtils.getId("dh_pay_list_container", ctx));
		// A tap on the surrounding container counts as a user cancel: failure is reported, then
		// the dialog closes.
		mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("onClick cancel container");
				callbackFail("user cancel");
				dismissDialog();
			}
		});
		mListView = (ListView) view.findViewById(DHResourceUtils.getId("dh_pay_list", ctx));
		mGridView = (GridView) view.findViewById(DHResourceUtils.getId("dh_pay_grid", ctx));
		View cancel = view.findViewById(DHResourceUtils.getId("dh_pay_cancel_btn", ctx));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("onClick cancel button");
				callbackFail("user cancel");
				dismissDialog();
			}
		});
		Configuration mConfiguration = view.getContext().getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		mAdapter = new PayListAdapter();
		// Landscape uses the grid and portrait uses the list; for any other orientation value
		// neither view receives the adapter, so no rows appear.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClick(parent, view, position, id);
				}
			});
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClick(parent, view, position, id);
				}
			});
		}
		/** 设置窗口显示 */
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("dh_anim_bottom", ctx);
		setCancelable(true);
		return view;
	}

	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions come from mChannels, yet overseas rows are looked up in payList by the
		// same position, so payList needs at least as many entries as mChannels.
		if (mOPayInfo != null && mOPayInfo.payList != null) {
			int typeId = mOPayInfo.payList.get(position).typeId;
			// A typeId of 0 means a native channel; every other value is paid through a web page.
			if (typeId == 0) {//0是本地支付
				Log.d("local pay "+position);
				payUnion(position, mOPayInfo);
			} else {//其他类型走网页支付
				// Each parameter is appended with '&', so the item's linkUrl must already carry a
				// query string; free-text fields are URI-encoded, while numeric fields are
				// appended as they are.
				String url=mOPayInfo.payList.get(position).linkUrl + "&token=" + CacheManager.getString("token") + "&areaId="
						+ mPayInfo.getAreaId() + "&userId=" + mPayInfo.getUid()
						+ "&userName=" + Uri.encode(mPayInfo.getUname()) + "&roleId="
						+ mPayInfo.getRoleId() + "&proId=" + mPayInfo.getProId()
						+ "&proName=" + Uri.encode(mPayInfo.getProName()) + "&price="
						+ mPayInfo.getPrice() + "&memo=" + Uri.encode(mPayInfo.getMemo())
						+ "&remark=" + Uri.encode(mPayInfo.getRemark()) + "&channel="+ ChannelHelper.getChannelId(getActivity()) 
						+ "&proNum=" + mPayInfo.getProNum() + "&gameId="+CacheManager.getString("dh_appId") + "&region="
						+ mPayInfo.getRegion() + "&country=vietnam" + "&currency="
						+ mPayInfo.getCurrency() + "&sign=" + "&Ip=" 
						+ "&platformId=1" + "&sdkMemo="+Uri.encode(mPayInfo.getSdk_memo())+"&cpOrderId=";
				final DHPayWebDialog dialog=DHPayWebDialog.newInstance(url);
				dialog.showDialog(getActivity(), "hpay");
				dialog.setDHSDKCallback(new IDHSDKCallback() {
					
					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						Log.d("result " + requestCode +" " + resultCode + "  " + resultData);
						// Success requires resultCode 100 and "success" somewhere in the data:
						// (100, "pay success") reports success, (100, "closed") reports failure,
						// and any other code reports failure. Both dialogs then close.
						if (resultCode == 100) {
							if (resultData.contains("success")) {
								callbackOk(resultData);
							}else {
								callbackFail(resultData);
							}
						}else {
							callbackFail(resultData);
						}
						dialog.dismiss();
						dismissDialog();
					}
				});
			}
		} else {//没有海外支付信息,走原始模式
			payUnion(position, null);
		}
	}

	/**
	 * The channel name comes either from the overseas entry's payName or from parsing the row's
	 * numeric code through PayType; for example, row code "3" becomes new PayType(3).getChannel().
	 * A non-numeric code makes Integer.valueOf throw NumberFormatException.
	 */
	public void payUnion(int position, DHOverseaPayInfo oPayInfo) {
		String channel;
		if (oPayInfo != null) {//这种情况是直接打开原生支付
			channel = oPayInfo.payList.get(position).payName;
		} else {
			channel = mAdapter.getItem(position);
			channel = new PayType(Integer.valueOf(channel)).getChannel();
		}
		Log.d("pay channel "+channel);
		final IDHPlatformUnion platformUnion = ChannelHelper.getChannelInstance(channel);
		final Activity activity = getActivity();
		if (activity != null) {
			if (platformUnion != null && mPayInfo != null) {
				Log.d("pay channel "+channel+"  start  pay");
				platformUnion.pay(activity, mPayInfo, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						// Only requestCode 2 results are handled. On resultCode 0 the caller is
						// told and the list closes; on any other code a toast appears and the list
						// stays open so another channel can be chosen, and no failure is reported.
						if (requestCode == 2) {
							if (resultCode == 0) {
								callbackOk(resultData);
								dismissDialog();
							} else {
								DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
							}
						}
					}
				});
			} else {
				// With no channel instance or no pay info, only a toast is shown, and the list
				// remains open.
				DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
			}
		} else {
			// Without an attached activity nothing can be paid, so the list just closes.
			dismissDialog();
		}
	}

	@Override
	public void onResume() {
		// The language is applied before super.onResume so that views refreshed during resume use
		// it.
		DHUIHelper.setLanguage(getActivity());
		super.onResume();
	}

	// 在屏幕方向改变以后，让语言回复到正确的状态
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getActivity());
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.v("onViewStateRestored");
		// After a restore without an activity or pay info, the list has nothing to pay with, so it
		// closes itself.
		if (getActivity() == null || mPayInfo == null) {
			dismissDialog();
		}
	}

	/**
	 * Back presses and outside touches (enabled in onCreateView) arrive here and are reported as a
	 * user cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("onCancelDialog");
		callbackFail("user cancel");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("onStart");
		// The width is set in onStart, once the dialog window is available, so the bottom sheet
		// spans the full screen width.
		adapterSize();
	}

	public void adapterSize() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * Success is reported as requestCode 2 with resultCode 0.
	 */
	public void callbackOk(String result) {
		Log.d("callbackOk: " + result);
		if (mCallback != null) {
			mCallback.onDHSDKResult(2, 0, result);
		}
	}

	/**
	 * Failure and cancellation are reported as requestCode 2 with resultCode 1.
	 */
	public void callbackFail(String result) {
		Log.d("callbackFail: " + result);
		if (mCallback != null) {
			mCallback.onDHSDKResult(2, 1, result);
		}
	}

	public void showDialog(Activity activity) {
		show(activity.getFragmentManager(), "dh_pay_list_fragment");
	}

	public void dismissDialog() {
		// State loss is allowed so the list can close from asynchronous payment callbacks even
		// after the activity has saved its state.
		dismissAllowingStateLoss();
	}

	public void setCallback(IDHSDKCallback callback) {
		mCallback = callback;
	}

	public void setPayInfo(DHPlatformPayInfo payinfo) {
		mPayInfo = payinfo;
	}

	public void setOPayInfo(DHOverseaPayInfo oPayInfo) {
		mOPayInfo = oPayInfo;
	}

	private class PayListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null channel array yields zero rows rather than an exception.
			return mChannels == null ? 0 : mChannels.length;
		}

		@Override
		public String getItem(int position) {
			return mChannels == null ? null : mChannels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Activity activity = getActivity();
			PayListHolder holder;
			// New rows inflate the item layout and cache their child views in a holder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(activity, DHResourceUtils.getLayout("dh_pay_list_item", activity), null);
				holder = new PayListHolder();
				holder.payItem = convertView
						.findViewById(DHResourceUtils.getId("dh_pay_list_item", activity));
				holder.payImg = (ImageView) convertView
						.findViewById(DHResourceUtils.getId("dh_pay_item_img", activity));
				holder.payTitle = (TextView) convertView
						.findViewById(DHResourceUtils.getId("dh_pay_item_title", activity));
				holder.payDesc = (TextView) convertView
						.findViewById(DHResourceUtils.getId("dh_pay_item_desc", activity));
				Configuration mConfiguration = convertView.getContext().getResources().getConfiguration(); // 获取设置的配置信息
				int orientation = mConfiguration.orientation; // 获取屏幕方向
				mAdapter = new PayListAdapter();
				convertView.setTag(holder);
			} else {
				holder = (PayListHolder) convertView.getTag();
			}
			String type = getItem(position);
			// An empty channel code leaves the row's views unchanged.
			if (!DHTextUtils.isEmpty(type)) {
				DHUIHelper.setLanguage(activity);
				// When overseas info is present, the icon loads from the entry's URL. The "upay"
				// entry with a positive point balance shows that balance in bold, and every other
				// entry shows its remark. The typeface is reset on each branch because a recycled
				// row may still be bold from an earlier entry.
				if (mOPayInfo != null && mOPayInfo.payList!=null) {
					FinalBitmap.create(activity).display(holder.payImg, mOPayInfo.payList.get(position).icon);
					holder.payTitle.setText(new StringBuilder().append(mOPayInfo.payList.get(position).payName).toString());
					if ("upay".equals(mOPayInfo.payList.get(position).payName) && mOPayInfo.dhPoint>0) {
						holder.payDesc.setText("Balance:"+mOPayInfo.dhPoint);
						holder.payDesc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}else {
						holder.payDesc.setText(new StringBuilder().append(mOPayInfo.payList.get(position).remark).toString());
						holder.payDesc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
				}else {
					// Resource names are built from the channel name: channel X uses drawable
					// "dh_pay_X_icon", title string "dh_pay_X" and description string
					// "dh_pay_X_desc".
					String channel = new PayType(Integer.valueOf(type)).getChannel();
					int resId = DHResourceUtils.getDrawable("dh_pay_" + channel + "_icon", activity);
					holder.payImg.setImageResource(resId);
					holder.payTitle.setText(DHResourceUtils.getString("dh_pay_" + channel, activity));
					holder.payDesc.setText(DHResourceUtils.getString("dh_pay_" + channel + "_desc", activity));
				}
			}
			return convertView;
		}

		class PayListHolder {
			View payItem;
			ImageView payImg;
			TextView payTitle;
			TextView payDesc;
		}
	}
}
