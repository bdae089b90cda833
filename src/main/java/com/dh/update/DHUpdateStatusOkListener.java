/*
 * Click handler for an update dialog's OK button: when the update status is "3" it dismisses the
 * shared static dialog and sets the static cancel flag; otherwise it performs the jump.
 */
package com.dh.update;

import android.app.Activity;
import android.view.View;

class DHUpdateStatusOkListener implements android.view.View.OnClickListener {
    final DHUpdateDialogLifeCycle outer;
    private final DHUpdateManager.JumpEntity jump;
    private final Activity activity;

    DHUpdateStatusOkListener(DHUpdateDialogLifeCycle outer, DHUpdateManager.JumpEntity jump, Activity activity)
    {
        this.outer = outer;
        this.jump = jump;
        this.activity = activity;
    }

    public void onClick(View v) {
        // Calling equals on the literal means a null updateStatus does not throw and takes the
        // jump branch.
        if("3".equals(jump.updateStatus)){
            DHUpdateManager.dialog.dismiss();
            DHUpdateManager.alreadyCancle=true;
        }else{
            DHUpdateManager.jump(activity,jump);
        }

    }
}
