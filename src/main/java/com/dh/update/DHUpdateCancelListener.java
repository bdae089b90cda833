/*
 * Closes the update hint dialog and sets the shared cancelled flag, so a non-forced dialog is not
 * shown again on later resumes.
 */
package com.dh.update;

import android.view.View;

class DHUpdateCancelListener
  implements View.OnClickListener
{
  final DHUpdateManager.HintDialog hintDialog;

  DHUpdateCancelListener(DHUpdateManager.HintDialog hintDialog)
  {
    this.hintDialog = hintDialog;
  }

  public void onClick(View view)
  {
    this.hintDialog.dismiss();
    DHUpdateManager.alreadyCancle = true;
  }
}
