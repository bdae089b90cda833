/*
 * Shows a modal notice asking the user to accept a service agreement and a privacy policy.
 * newInstance stores the title and content in static fields. onCreateView inflates the layout,
 * styles the window and calls initview, which builds HTML text holding two links and wires both
 * buttons. onStart then sizes the window by orientation. A link click opens a
 * PrivacyPolicyTipsDialog for that URL, and button clicks go to the MessageListener registered
 * through setMessageListener.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    private AgreementTextView dh_dialog_health_game_content;
    private TextView dh_dialog_health_game_title;
    /**
     * Static, so the value is shared by every instance and outlives each dialog; initview
     * overwrites it every time the view is built.
     */
    private static String content;
    private static String title;

    private NoticeDialog() {
    }

    /**
     * The arguments bundle stays empty. Title and content travel through the static fields
     * instead, so if two dialogs are created, the values from the last call win.
     */
    public static NoticeDialog newInstance(String title, String content) {
        Bundle args = new Bundle();
        setContent(content);
        setTitle(title);
        NoticeDialog fragment = new NoticeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onCreateView, so these gravity and size attributes override the window set up
     * there.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.gravity = Gravity.CENTER;

        // When the key is absent, the configuration defaults to landscape. Portrait gives 990 wide
        // by 1020 high and landscape gives 1050 by 930; px2abpx then converts both values before
        // they are applied.
        boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);
        int h = 1020;
        int w = 990;
        if (isLandScape) {
            h = 930;
            w = 1050;
        }

        Log.d("h:" + h + "|w:" + w);
        h = px2abpx(mActivity, h);
        w = px2abpx(mActivity, w);
        Log.d("h:" + h + "|w:" + w);
        wl.width = w;
        wl.height = h;

        dialogWindow.setAttributes(wl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Assigning the field rather than OR-ing into it replaces any flags already set with
            // this single flag.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(layoutParams);
            window.setDimAmount(0.3f);
        }
        // Touches outside the dialog leave it open.
        getDialog().setCanceledOnTouchOutside(false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = (AgreementTextView) view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = (TextView) view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        dh_dialog_btn_1 = (Button) view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = (Button) view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);
        String protocolUrl = "https://passport.example/xy.html?scene=sdk";
        String policyUrl = "https://passport.example/privacy.html?scene=sdk";
        content = "欢迎您下载体验云帆网络游戏<br>我们非常重视用户的隐私协议和个人信息保护，我们承诺不会泄露您的个人信息。为了提供更好的游戏体验，我们会根据您的授权获取和使用必要的信息，您可以仔细阅读";
        // The href of each anchor is the string that AgreementTextView later passes to
        // onLinkClicked, and from there to PrivacyPolicyTipsDialog.
        String html = content + "</a><a href=\"" + protocolUrl + "\"><b>《云帆用户服务协议》</b></a>和<a href=\"" + policyUrl + "\"><b>《云帆游戏用户隐私政策》</b></a>，若您点击“同意”，即可体验完整游戏服务和功能；若您点击“不同意”，将无法体验游戏服务和功能。" +
                "<br><br>请您着重关注：<br>1、为了您可以正常游戏、游戏更新、日志文件保存和账号唯一性，我们将申请您的设备信息、文件权限。<br>2、为了您获得更好、更丰富的游戏体验，我们会在必要的时候申请您的相机、语音和定位、短信辅助权限。";
        // A non-empty title is shown and switches the text to a shorter notice with the same two
        // links. With an empty title, the title view keeps its text from the layout and the long
        // default text is used.
        if (title.length() > 0) {
            dh_dialog_health_game_title.setText(title);
            html = "感谢您使用本游戏。<br>您使用本游戏前应当阅读并同意 </a><a href=\"" + protocolUrl + "\"><b>《云帆用户协议》,</b></a><a href=\"" + policyUrl + "\"><b>《隐私协议》</b><br>如您拒绝，将无法进入游戏。";
        }
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setText(html);
        // Both callbacks of the tips dialog are empty, so closing it in either way leaves this
        // notice open underneath.
        dh_dialog_health_game_content.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:" + url);
                PrivacyPolicyTipsDialog privacyPolicyTipsDialog = PrivacyPolicyTipsDialog.newInstance(url);
                privacyPolicyTipsDialog.setPrivacyPolicyTipsDialogCallback(new PrivacyPolicyTipsDialog.PrivacyPolicyTipsDialogCallback() {
                    @Override
                    public void onClick() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                privacyPolicyTipsDialog.showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Button 1 reports code 1 with "fail" and leaves the dialog open. Button 2 reports code 0 with
     * "ok" and then dismisses. Either report is skipped when no listener has been set, but button
     * 2 still dismisses.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(1, "fail");
            }
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
            }
            dismissDialog();
        }
    }

    /**
     * Both button outcomes arrive through onSuccess and are told apart by code: 0 with "ok", 1
     * with "fail".
     */
    public interface MessageListener {
        void onSuccess(int code, String message);

        void onFail(String message);
    }

    /**
     * Once initview has run, this returns the fixed text prefix assigned there, not necessarily
     * the value passed to newInstance.
     */
    public static String getContent() {
        return content;
    }

    public static void setContent(String content) {
        NoticeDialog.content = content;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        NoticeDialog.title = title;
    }

}
