/*
 * Shows a dialog, closed by touching outside it, that lists sign-in channels given as numeric
 * login-type strings, plus an optional guest button. Tapping a row turns its string into a
 * PlatformConstants.LoginType and looks up the matching IDHPlatformUnion through ChannelHelper. It
 * then hides the dialog and starts that channel's login with a shared CrossLoginCallback. The
 * guest button runs DHSigninHelper.quickSignin instead. Both paths call callbackOk and
 * dismissDialog only for results with pid 1 and code 0, and results with any other pid are
 * ignored. The channel array and guest flag travel in fragment arguments, so newInstance must be
 * used for onCreate to see them.
 */
package com.dh.platform.channel.dh.ui;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.config.PlatformConstants;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * 交叉
 */
public class DHSigninCrossDialog extends DHPlatformBaseDialog {

    /**
     * Numeric login-type strings read from the "channels" argument; each one becomes one list row,
     * in array order.
     */
    private String[] mChannels;
    /**
     * Starts true so the guest layer stays visible when no arguments were set; otherwise onCreate
     * overwrites it from the "hasGuest" argument.
     */
    private boolean hasGuest = true;


    /**
     * Convenience overload that keeps the guest option visible.
     */
    public static DHSigninCrossDialog newInstance(@NonNull String[] channels) {
        return newInstance(channels, true);
    }

    /**
     * Both values go into the argument Bundle rather than into fields, so onCreate reads them
     * back, including when the fragment is recreated.
     */
    public static DHSigninCrossDialog newInstance(@NonNull String[] channels, boolean hasGuest) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        bundle.putBoolean("hasGuest", hasGuest);
        DHSigninCrossDialog dialog = new DHSigninCrossDialog();

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {

            mChannels = bundle.getStringArray("channels");
            // getBoolean would fall back to false for a missing key, but newInstance always writes
            // it.
            hasGuest = bundle.getBoolean("hasGuest");

        }
        Log.d("hasGuest:" + hasGuest);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container,
                "dh_signin_cross_dialog");
        showHideHead(View.GONE, View.GONE, View.VISIBLE);

        // One callback instance serves every row click, because its result handling does not
        // depend on which channel was chosen.
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        ListView listView = (ListView) DHUIHelper.findViewById(view,
                "dh_signin_list", mCtx);
        Button guest = (Button) DHUIHelper.findViewById(view,
                "dh_signin_guest", mCtx);
        View guestLayer = (View) DHUIHelper.findViewById(view, "dh_guest_layer", mCtx);
        // The whole guest layer is hidden, not just the button, when guests are disallowed.
        if (!hasGuest) {
            guestLayer.setVisibility(View.GONE);
        }

        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Activity aty = getShowActivity();
                if (aty != null) {
                    DHSigninHelper.getInstance().quickSignin(getShowActivity(), new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int pid, int code, String msg) {
                            // Only pid 1 results are handled: success forwards msg and closes the
                            // dialog, while failure shows the quick sign-in error and leaves the
                            // dialog open for another choice.
                            if (1 == pid) {
                                if (0 == code) {
                                    callbackOk(pid, msg);
                                    dismissDialog();
                                } else {
                                    DHSigninCfg.showQuickFail(mCtx, msg);
                                }
                            }
                        }
                    });
                } else {
                    // Without an activity to show on, quick sign-in cannot start, so a generic
                    // failure with an empty message is shown.
                    DHSigninCfg.showSigninFail(mCtx, "");
                }

            }
        });


        // The item layout id serves both as the ArrayAdapter's row resource and as the layout
        // SigninAdapter inflates itself.
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
                DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));

        // A null or empty channel array leaves the list empty, so only the guest option, if shown,
        // remains.
        if (null != mChannels && mChannels.length > 0) {
            for (String channels : mChannels) {
                signinAdapter.add(channels);
            }
        }
        listView.setAdapter(signinAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                String channel = signinAdapter.getItem(index);
                Activity aty = getShowActivity();
                if (null != aty && !DHTextUtils.isEmpty(channel)) {
                    // The row string must be a decimal integer, since Integer.valueOf throws
                    // NumberFormatException for anything else; for example "2" becomes LoginType
                    // 2, whose getChannel name selects the union.
                    int typeInt = Integer.valueOf(channel);
                    PlatformConstants.LoginType loginType = new PlatformConstants.LoginType(typeInt);
                    String channelName = loginType.getChannel();
                    IDHPlatformUnion platformUnion = ChannelHelper.getChannelInstance(channelName);
                    if (null != platformUnion) {
                        // The dialog is hidden rather than dismissed before the channel login
                        // starts, so CrossLoginCallback can still dismiss it on success or pass
                        // failures to isForceClose.
                        hideDialog();
                        platformUnion.login(aty, crossLoginCallback);
                    } else {
                        DHSigninCfg.showSigninFail(mCtx, "");
                    }

                } else {
                    DHSigninCfg.showSigninFail(mCtx, "");
                }
            }
        });


        return view;
    }


    /**
     * Renders each type string as one row, reusing convertView when the list recycles rows.
     */
    private class SigninAdapter extends ArrayAdapter<String> {

        private final int resId;

        public SigninAdapter(Context context, int resId) {
            super(context, resId);
            this.resId = resId;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView,
                            @NonNull ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }

            View item = DHUIHelper.findViewById(view, "dh_signin_cross_item", mCtx);
            TextView channelName = (TextView) DHUIHelper.findViewById(view, "dh_signin_channel", mCtx);

            final String typeStr = getItem(position);
            if (!DHTextUtils.isEmpty(typeStr)) {
                DHUIHelper.setLanguage(getActivity());
                // Resource names are built from the channel: channel "esoul" resolves drawable
                // "dh_signin_esoul_bg" and string "dh_signin_esoul". Only that channel gets a text
                // label, and every other channel gets empty text so a recycled row keeps no stale
                // label.
                PlatformConstants.LoginType loginType = new PlatformConstants.LoginType(Integer.valueOf(typeStr));
                String channel = loginType.getChannel();


                int bg_res = DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx);
                item.setBackgroundResource(bg_res);
                if ("esoul".equals(channel)) {
                    String account = DHResourceUtils.getString("dh_signin_" + channel, mCtx);
                    channelName.setText(account);
                } else {
                    channelName.setText("");
                }

            }

            return view;
        }
    }


    //跨端登陆回调函数
    private class CrossLoginCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int pid, int code, String msg) {

            // Handles the results of row-started logins: for pid 1, success forwards msg and
            // dismisses the hidden dialog, and failure passes msg to isForceClose.
            if (1 == pid) {
                if (0 == code) {
                    callbackOk(pid, msg);
                    dismissDialog();
                } else {

                    isForceClose(msg);

                }

            }

        }
    }


}
