package com.dh.update;

import android.app.Activity;
import android.view.View;

class DHUpdateManagerClosure5x1 implements android.view.View.OnClickListener {
    final DHUpdateManagerClosure5 outer;
    private final DHUpdateManager.JumpEntity jump;
    private final Activity activity;

    DHUpdateManagerClosure5x1(DHUpdateManagerClosure5 outer, DHUpdateManager.JumpEntity jump, Activity activity)
    {
        this.outer = outer;
        this.jump = jump;
        this.activity = activity;
    }

    public void onClick(View v) {
        if("3".equals(jump.updateStatus)){
            DHUpdateManager.dialog.dismiss();
            DHUpdateManager.alreadyCancle=true;
        }else{
            DHUpdateManager.jump(activity,jump);
        }

    }
}
