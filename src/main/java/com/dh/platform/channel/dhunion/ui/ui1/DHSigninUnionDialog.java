/*
 * Shows a centered sign-in dialog with one button per login channel and reports the outcome
 * through the base dialog's callbackOk and callbackFail. The channel strings go from newInstance
 * into the fragment arguments, are read back in onCreate, and fill SigninAdapter in onCreateView.
 * A tap calls doLogin: "guest" goes through guestLogin, and any other channel goes through login
 * with CrossLoginCallback. On success the chosen login type is saved in PreferencesStorageUtil,
 * which getView later reads to pick the guest button image. A guest failure with result 5 stores
 * the linked channels and redraws the grid without the guest button.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
    /**
     * Taken from the inflater in onCreateView, so onStart and the callbacks depend on onCreateView
     * having run first.
     */
    private Context context;
    private GridView dhui_grid_view;
    private String[] mChannels;
    /**
     * Linked channels set through setLinkedAccount; when this is non-empty, showHideLinkedInfo
     * drops the guest button.
     */
    private LinkedInfo[] infos;
    /**
     * Login type of the last non-guest channel tapped; CrossLoginCallback saves it on success.
     * Starts at 0, which matches no TYPE_ constant.
     */
    private int login_type = 0;

    public static DHSigninUnionDialog newInstance(@NonNull String[] channels) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        DHSigninUnionDialog f = new DHSigninUnionDialog();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            mChannels = argument.getStringArray("channels");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the window at 300dp wide and centered, with height from content; see dip2px for
        // the pixel conversion.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //dialog 设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置dialog的背景为透明
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置dialog背景颜色变淡
        getDialog().getWindow().setDimAmount((float) 0.1);
        // The dialog closes only through the back key, the close button or a finished login.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one back press reports cancel code 1 once;
                // returning true keeps the default cancel from running as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    callbackFail(1, "login cannel");
                    dismissDialog();
                    return true;
                }
                return false;
            }
        });
        context = inflater.getContext();
        // 加载布局文件
        View v = inflater.inflate(DHResourceUtils.getLayout(
                "dialog_dhui_login", context), null);
        dhui_grid_view = (GridView) v.findViewById(DHResourceUtils.getId("dhui_grid_view", context));
        signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));
        ArrayList<String> channels = new ArrayList<>();
        // Every entry is added, including empty ones; the empty and channel-instance checks only
        // decide whether the name is logged.
        if (mChannels != null && mChannels.length > 0) {

            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel)) {
                    if (ChannelHelper.getChannelInstance(channel) != null) {
                        Log.d("channel:" + channel);
                    }
                }
                channels.add(channel);
            }
        }
        Log.d("channels:" + channels.size());
        if (channels.size() > 0) {
            // One column per channel, so all buttons sit in a single row.
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.addAll(channels);
            dhui_grid_view.setAdapter(signinAdapter);
        }
        //show linked info
        showHideLinkedInfo(infos);
        // When the dh_nologo config flag is true, the logo is hidden but INVISIBLE keeps its
        // layout space.
        boolean no_logo = DHFramework.getInstance().getConf(context).DATA.getBoolean(
                "dh_nologo");
        if (no_logo) {
            v.findViewById(DHResourceUtils.getId("dhui_logo", context))
                    .setVisibility(View.INVISIBLE);
        }
        v.findViewById(
                DHResourceUtils.getId("dhui_btn_close", context))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        callbackFail(1, "login cannel");
                    }
                });
        return v;
    }

    private void showHideLinkedInfo(LinkedInfo[] infos) {
        // With linked accounts, the toast lists each channel's "dh_signin_<channel>" string
        // separated by spaces, and the grid is rebuilt without "guest". For example, google plus
        // facebook gives two names in the hint.
        if (infos != null && infos.length > 0) {
            String hint = "";
            for (LinkedInfo info : infos) {
                hint += getLinkHint(getActivity(), info.channel) + " ";
            }
            DHUIHelper.ShowToast(context, String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
            ArrayList<String> channels = new ArrayList<>();
            if (mChannels != null && mChannels.length > 0) {
                for (String channel: mChannels) {
                    if (!channel.equals("guest")) {
                        channels.add(channel);
                    }
                }
            }
            // The column count follows the filtered list, so removing guest from three channels
            // leaves two columns.
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        } else {
            // Without linked info, every channel is shown again, including empty strings.
            ArrayList<String> channels = new ArrayList<>();
            if (mChannels != null && mChannels.length > 0) {
                for (String channel: mChannels) {
                    channels.add(channel);
                }
            }
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        }
    }

    private String getLinkHint(Context context, String linkedChannel) {
        return DHResourceUtils.getString("dh_signin_" + linkedChannel, context);
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Call this before the view is created so onCreateView shows the hint; the guest callback also
     * calls it before redrawing.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    /**
     * Handles results for non-guest channels. Only requestId 1 is acted on: resultCode 0 saves
     * login_type and reports success, and any other code passes the data to isForceClose.
     */
    private class CrossLoginCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int requestId, int resultCode, String data) {
            if (requestId == 1) {
                if (0 == resultCode) {
                    PreferencesStorageUtil.setLoginType(context, login_type);
                    callbackOk(requestId, data);
                    dismissDialog();
                } else {
                    isForceClose(data);
                }
            }
        }
    }
    /**
     * Created in onCreateView; showHideLinkedInfo uses it, so it must not run before the view
     * exists.
     */
    private SigninAdapter signinAdapter = null;
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resourceId) {
            super(context, resourceId);
            this.resId = resourceId;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                // Reuses convertView when the grid recycles a cell, and inflates the item layout
                // only for new cells.
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            TextView channelName = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
            ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(view, "dhui_item_btn", mCtx);
            final String channel = getItem(position);
            // The listener captures this position's channel, so a recycled view gets a fresh
            // listener bound to its new item.
            item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogin(channel);
                }
            });
            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(getActivity());
                // The guest button uses its "_last_bg" image when the stored login type is
                // TYPE_QUEST, which marks guest as the last method used.
                if (channel.equals("guest") && PreferencesStorageUtil.getLoginType(context) == PreferencesStorageUtil.TYPE_QUEST) {
                    item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_last_bg", mCtx));
                } else {
                    item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
                }
                // Capitalises the first letter for the label, turning "naver" into "Naver".
                channelName.setText(channel.substring(0, 1).toUpperCase() + channel.substring(1));
            }
            return view;
        }

        /**
         * One shared callback per adapter; it reads login_type at result time, so it reports the
         * channel tapped last.
         */
        private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

        private void doLogin(String channel) {
            Activity activity = getShowActivity();
            // With no activity or an empty channel, shows the sign-in failure toast and starts no
            // login.
            if (activity == null || DHTextUtils.isEmpty(channel)) {
                showSigninFail(mCtx);
                return;
            }
            Log.d(("doLogin:" + channel));
            if (channel.equals("guest")) {
                DHPlatform2dhunion.getInstance().guestLogin(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestId, int resultCode, String data) {
                        if (requestId == 1) {
                            if (0 == resultCode) {
                                PreferencesStorageUtil.setLoginType(context, PreferencesStorageUtil.TYPE_QUEST);
                                callbackOk(requestId, data);
                                dismissDialog();
                            } else {
                                GuestLoginData logindata = DHJsonUtils.fromJson(data, GuestLoginData.class);
                                // Result 5 carries bindChannel, the channels already linked to
                                // this account, and the grid is redrawn without guest.
                                if (logindata != null && logindata.result == 5) {
                                    setLinkedAccount(logindata.bindChannel);
                                    showHideLinkedInfo(infos);
                                }
                            }
                        }
                    }
                });
            } else {
                // Channels not listed here keep the login_type from the previous tap, or 0.
                switch (channel) {
                    case "google":
                        login_type = PreferencesStorageUtil.TYPE_GOOGLE;
                        break;
                    case "naver":
                        login_type = PreferencesStorageUtil.TYPE_NAVER;
                        break;
                    case "facebook":
                        login_type = PreferencesStorageUtil.TYPE_FACEBOOK;
                        break;
                }
                DHPlatform2dhunion.getInstance().login(activity, channel, crossLoginCallback);

            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 300dp at density 2.0 gives
        // 600.5, which becomes 600.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 601px at density 2.0 gives 300.5 + 0.5, which becomes 301dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
