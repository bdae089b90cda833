/*
 * Dialog that lists the channels the player can bind to the current account and starts binding for
 * the one tapped. newInstance stores the channel keys in the fragment arguments, and onCreate
 * reads them back. onCreateView keeps only non-empty keys that have a ChannelHelper instance,
 * fills the list, and shows a hint naming channels already bound. A tap on an unbound channel
 * calls DHPlatform2dhunion.link with CrossLoginCallback, which on success shows a toast, calls
 * callbackOk and dismisses the dialog; hasLinked reads infos at tap time, while the hint reads it
 * only when the view is built.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHLinkDialog extends DHPlatformBaseDialog {

    /**
     * Raw channel keys from the arguments; this is null when no arguments were set, and the list
     * then stays empty.
     */
    private String[] mChannels;

    /**
     * Channels already bound, set only through setLinkedAccount and not stored in the arguments
     * bundle, so a recreated fragment starts with null here.
     */
    private LinkedInfo[] infos;

    private TextView hintTv;

    /**
     * 初始化DialogFragment
     *
     * @param channels 支持的渠道（渠道标识）
     * @return DialogFragment
     */
    public static DHLinkDialog newInstance(@NonNull String[] channels) {
        // Fragment arguments survive recreation and plain fields do not, which is why the channels
        // travel in the bundle.
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        DHLinkDialog dialog = new DHLinkDialog();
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
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside the window cancels this dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 渲染view
        View view =
                super.onCreateView(inflater, container, "dh_link_dialog");
        // 头部
        showHideHead(View.VISIBLE, View.GONE, View.GONE);
        // callback
        CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        // ListView
        ListView listView = (ListView) DHUIHelper.findViewById(view,
                "dh_link_list", mCtx);
        // 适配器
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
                DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        // 数据
        ArrayList<String> channels = new ArrayList<String>();
        // 筛选可用渠道
        if (mChannels != null && mChannels.length > 0) {
            // An entry is kept only if it is non-empty and ChannelHelper returns an instance for
            // it; for example, {"esoul", "", "x"} keeps only "esoul" when "x" has no instance.
            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel)
                        && ChannelHelper.getChannelInstance(channel) != null) {
                    channels.add(channel);
                }
            }
        }
        // With no usable channel, the list gets no adapter and no click handler, so it stays
        // blank.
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
                    // When getShowActivity returns null, the failure toast shows and the dialog is
                    // dismissed instead of binding.
                    if (host != null && !DHTextUtils.isEmpty(channel)) {
                        // A channel that is already bound is not bound again; the dh_err_linked
                        // toast is shown instead.
                        if(!hasLinked(channel)){
                            // 绑定
                            DHPlatform2dhunion
                                    .getInstance()
                                    .link(getActivity(), channel, crossLoginCallback);
                        }else{
                            DHUIHelper.ShowToast(host, DHResourceUtils.getString("dh_err_linked", mCtx));
                        }
                    } else {
                        // 提示
                        showSigninFail(mCtx);
                        // 消失
                        dismissDialog();
                    }
                }
            });
        }

        // hintTv must be assigned before showHideLinkedInfo runs, because that method writes to it
        // without a null check.
        hintTv = (TextView) DHUIHelper.findViewById(view, "dh_link_hint", mCtx);
        // 显示或隐藏已经绑定渠道
        showHideLinkedInfo(infos);

        return view;
    }

    /**
     * Shows the hint when linked has at least one entry and hides it otherwise; null and empty
     * arrays are treated the same way.
     */
    private void showHideLinkedInfo(LinkedInfo[] linked) {
        if (linked != null) {
            int size = linked.length;
            if (size > 0) {
                hintTv.setVisibility(View.VISIBLE);
                String hint = "";
                // Joins the localized names with single spaces; for two entries named A and B the
                // text becomes "A B ", and trim drops the trailing space before it fills the
                // dh_err_link_login format.
                for (int i = 0; i < size; i++) {
                    hint += getLinkHint(getActivity(), linked[i].channel) + " ";
                }
                hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
                return;
            }
        }
        hintTv.setVisibility(View.GONE);
    }

    private String getLinkHint(Context context, String linkedChannel) {
        // Looks up the string resource named dh_signin_ plus the key, for example dh_signin_esoul
        // for "esoul".
        return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
    }

    /**
     * 提示登录错误
     *
     * @param ctx
     */
    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * 列表适配器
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
            // Reuses convertView when the list offers one and inflates the row layout only when it
            // does not.
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            View item = DHUIHelper.findViewById(view,
                    "dh_signin_cross_item", mCtx);
            // 名称
            TextView channelName = (TextView) DHUIHelper.findViewById(view,
                    "dh_signin_channel", mCtx);
            String channel = getItem(position);
            if (!DHTextUtils.isEmpty(channel)) {
                // 资源读取语言设置
                DHUIHelper.setLanguage(getActivity());
                // The dh_mode value from the framework config picks the single channel that gets a
                // text label; every other channel gets an empty label and shows only its
                // background.
                int mode = DHFramework.getInstance().getConf(getContext()).DATA
                        .getInt("dh_mode");
                // For example, mode 0 labels only "esoul", using dh_link_esoul, and any non-zero
                // mode labels only "dianhun", using dh_link_dianhun.
                if (mode == 0) {
                    if ("esoul".equals(channel))
                        channelName.setText(DHResourceUtils.getString("dh_link_"
                                + channel, mCtx));
                    else
                        channelName.setText("");
                } else {
                    if ("dianhun".equals(channel))
                        channelName.setText(DHResourceUtils.getString("dh_link_"
                                + channel, mCtx));
                    else
                        channelName.setText("");
                }
                // Every non-empty channel gets the drawable named dh_link_<key>_bg on its
                // dh_signin_cross_item view.
                item.setBackgroundResource(DHResourceUtils.getDrawable(
                        "dh_link_" + channel + "_bg", mCtx));
            }

            return view;
        }

    }

    /**
     * 绑定Callback实现方法
     *
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        /**
         * Only requestCode 23 is handled and all other codes are ignored. Result 0 shows the
         * dh_link_success toast, passes the data to callbackOk and dismisses the dialog; any other
         * result hands resultData to isForceClose.
         */
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            // 绑定回调
            if (requestCode == 23) {
                // 绑定结果类型判断
                if (resultCode == 0) {
                    // 绑定成功
                    Activity activity = getActivity();
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
                    // cp回调
                    callbackOk(requestCode, resultData);
                    // 正常关闭
                    dismissDialog();
                } else {
                    // 关闭弹框
                    isForceClose(resultData);
                }
            }
        }
    }

    /**
     * Stores the array as given; it must be called before the view is created for the hint to list
     * these channels.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    /**
     * Linear scan comparing channel with each entry's channel field; returns false when infos is
     * null or empty.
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
}
