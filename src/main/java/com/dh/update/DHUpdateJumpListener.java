/*
 * Click handler that passes the activity and jump entity captured at construction to
 * DHUpdateManager.jump on every click; the view argument and the stored outer lifecycle are not
 * read.
 */
package com.dh.update;

import android.app.Activity;
import android.view.View;

class DHUpdateJumpListener implements android.view.View.OnClickListener {
    final DHUpdateDialogLifeCycle outer;
    private final Activity activity;
    private final DHUpdateManager.JumpEntity jump;

    DHUpdateJumpListener(DHUpdateDialogLifeCycle outer, Activity activity, DHUpdateManager.JumpEntity jump)
    {
        this.outer = outer;
        this.activity = activity;
        this.jump = jump;
    }

    public void onClick(View v) {
        DHUpdateManager.jump(activity,jump);
    }
}
