package com.dh.update;

import android.app.Activity;
import android.view.View;

class DHUpdateManagerClosure5x2 implements android.view.View.OnClickListener {
    final DHUpdateManagerClosure5 outer;
    private final Activity activity;
    private final DHUpdateManager.JumpEntity jump;

    DHUpdateManagerClosure5x2(DHUpdateManagerClosure5 outer, Activity activity, DHUpdateManager.JumpEntity jump)
    {
        this.outer = outer;
        this.activity = activity;
        this.jump = jump;
    }

    public void onClick(View v) {
        DHUpdateManager.jump(activity,jump);
    }
}
