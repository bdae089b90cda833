package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dh.framework.utils.DHResourceUtils;

/**
 * 用户协议 / 隐私政策页面：显示NoticeDialog中点击的链接
 */
public class PrivacyPolicyTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String URL = "url";

    private PrivacyPolicyTipsDialogCallback privacyPolicyTipsDialogCallback;

    public static PrivacyPolicyTipsDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        PrivacyPolicyTipsDialog fragment = new PrivacyPolicyTipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPrivacyPolicyTipsDialogCallback(PrivacyPolicyTipsDialogCallback callback) {
        this.privacyPolicyTipsDialogCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_privacy", mActivity), container, false);
        WebView web = (WebView) view.findViewById(DHResourceUtils.getId("dh_web", mActivity));
        web.loadUrl(getArguments().getString(URL));
        ((Button) view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity))).setOnClickListener(this);
        ((Button) view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity))).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        if (privacyPolicyTipsDialogCallback == null) {
            return;
        }
        if (v.getId() == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            privacyPolicyTipsDialogCallback.onClick();
        } else {
            privacyPolicyTipsDialogCallback.onCancel();
        }
    }

    public interface PrivacyPolicyTipsDialogCallback {
        void onClick();

        void onCancel();
    }
}
