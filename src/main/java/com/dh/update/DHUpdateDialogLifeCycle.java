/*
 * Ties the shared static update dialog in DHUpdateManager to an activity's lifecycle. On resume it
 * builds and shows the dialog if none exists, using localized text when the device language
 * matches an entry. On pause or destroy it dismisses the dialog and clears the static reference,
 * which lets the next resume rebuild it. Destroy also unregisters this observer. Status "3"
 * attaches DHUpdateStatusOkListener; other statuses attach DHUpdateJumpListener and respect the
 * user's earlier cancel unless the update is forced.
 */
package com.dh.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.framework.manager.DHActivityManager;
import com.dh.logsdk.log.Log;

import java.util.Locale;

class DHUpdateDialogLifeCycle
  implements DHActivityManager.ActivityLifeCycle
{
  private final DHUpdateManager.JumpEntity jump;
  private final boolean force;
  /**
   * Must be an Activity, since onDestroy casts it to Activity when unregistering.
   */
  private final Context context;

  DHUpdateDialogLifeCycle(DHUpdateManager.JumpEntity jumpEntity, boolean force, Context context)
  {
    this.jump = jumpEntity;
    this.force = force;
    this.context = context;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
  }

  public void onBackPressed(Activity activity)
  {
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
  }

  public void onCreate(Activity activity)
  {
    Log.d("onCreate");
  }

  public void onDestroy(Activity activity)
  {
    Log.d("onDestroy");
    // Clearing the reference matters because onResume only creates a dialog while it is null.
    if ((DHUpdateManager.dialog != null) && (DHUpdateManager.dialog.isShowing()))
    {
      DHUpdateManager.dialog.dismiss();
      DHUpdateManager.dialog = null;
    }
    // Unregisters using the stored context rather than the activity argument.
    DHActivityManager.unRegister((Activity)this.context, this);
  }

  public void onNewIntent(Activity activity, Intent intent)
  {
  }

  public void onPause(Activity activity)
  {
    Log.d("onPause");
    if ((DHUpdateManager.dialog != null) && (DHUpdateManager.dialog.isShowing()))
    {
      DHUpdateManager.dialog.dismiss();
      DHUpdateManager.dialog = null;
    }
  }

  public void onRestart(Activity activity)
  {
    Log.d("onRestart");
  }

  public void onResume(Activity activity)
  {
    Log.d("onResume");
    // This branch ignores both force and alreadyCancle, so the dialog reappears on every resume
    // where none is present.
    if ("3".equals(this.jump.updateStatus))
    {
      if (DHUpdateManager.dialog == null)
      {
        DHUpdateManager.dialog = new DHUpdateManager.HintDialog(activity, this.force);
        DHUpdateManager.dialog.show();
        if ((this.jump.language_list != null) && (this.jump.language_list.size() > 0))
        {
          boolean match = false;
          // The loop has no break, so if several entries share the device language, the last one's
          // text wins.
          for (DHUpdateManager.Language language : this.jump.language_list)
          {
            String lange = Locale.getDefault().getLanguage();
            if (lange.equals(language.language))
            {
              match = true;
              DHUpdateManager.dialog.setContent(language.modifyContent, language.titleContent, language.okContent, language.cancelContent);
            }
          }
          // no localized text for the device language: fall back to the default text
          if (!match)
          {
            DHUpdateManager.dialog.setContent(this.jump.getContent(), this.jump.getTips(), this.jump.getOk(), this.jump.getCancel());
          }
        }
        else
        {
          DHUpdateManager.dialog.setContent(this.jump.getContent(), this.jump.getTips(), this.jump.getOk(), this.jump.getCancel());
        }
        // The OK listener gets this observer and the activity, presumably so it can act on both.
        DHUpdateManager.dialog.setListener(new DHUpdateStatusOkListener(this, this.jump, activity));
      }
    }
    else if ((DHUpdateManager.dialog == null) && ((this.force) || (!DHUpdateManager.alreadyCancle)))
    {
      DHUpdateManager.dialog = new DHUpdateManager.HintDialog(activity, this.force);
      DHUpdateManager.dialog.show();
      if ((this.jump.language_list != null) && (this.jump.language_list.size() > 0))
      {
        boolean match = false;
        for (DHUpdateManager.Language language : this.jump.language_list)
        {
          String lange = Locale.getDefault().getLanguage();
          if (lange.equals(language.language))
          {
            match = true;
            DHUpdateManager.dialog.setContent(language.modifyContent, language.titleContent, language.okContent, language.cancelContent);
          }
        }
        if (!match)
        {
          DHUpdateManager.dialog.setContent(this.jump.getContent(), this.jump.getTips(), this.jump.getOk(), this.jump.getCancel());
        }
      }
      else
      {
        DHUpdateManager.dialog.setContent(this.jump.getContent(), this.jump.getTips(), this.jump.getOk(), this.jump.getCancel());
      }
      // Unlike the status "3" path, the OK action here goes to DHUpdateJumpListener.
      DHUpdateManager.dialog.setListener(new DHUpdateJumpListener(this, activity, this.jump));
    }
  }

  public void onStart(Activity activity)
  {
    Log.d("onStart");
  }

  public void onStop(Activity activity)
  {
    Log.d("onStop");
  }
}
