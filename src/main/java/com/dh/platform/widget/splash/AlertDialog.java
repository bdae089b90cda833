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

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {
    private static String title;
    private static String hintText;
    private AgreementTextView dh_dialog_health_game_content;
    private TextView dh_dialog_health_game_title;
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    private NoticeDialog.MessageListener messageListener;

    private AlertDialog(){

    }

    public static AlertDialog newInstance(String Title, String text1){
        Bundle bundle = new Bundle();
        NoticeDialog.setContent(text1);
        NoticeDialog.setTitle(Title);
        AlertDialog dialog = new AlertDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle dialogArgs = getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        int w = 990;
        int h = 550;
        boolean isLandScape  = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape",true);
        if (isLandScape){
            h = 550;
            w = 1050;
        }else {
            h = 550;
            w = 990;
        }
        Log.d("h:"+h+"|w:"+w);
        h = px2abpx(mActivity, h);
        w = px2abpx(mActivity, w);
        Log.d("h:"+h+"|w:"+w);
        lp.width = w; //宽高可设置具体大小
        lp.height = h;
        dialogWindow.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);

        Window dWindow = getDialog().getWindow();
        if (dWindow != null) {
            dWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dWindow.getAttributes();
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dWindow.setAttributes(lp);
            dWindow.setDimAmount(0.3f);
        }
        getDialog().setCanceledOnTouchOutside(false);
        initview(rootView);
        return rootView;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        dh_dialog_health_game_title.setVisibility(View.GONE);
        dh_dialog_btn_1.setText("仍然拒绝");
        dh_dialog_health_game_content.setText("您确定要继续操作吗？<br>如果您拒绝，我们将无法提供正常游戏服务和功能哦~");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setTextSize(16);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)){
            if (messageListener!=null) messageListener.onSuccess(1,"fail");
        }else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)){
            if (messageListener!=null) messageListener.onSuccess(0,"ok");
            dismissDialog();
        }
    }

    public void setMessageListener(NoticeDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
