/*
 * Transparent, spinner-only activity that performs Google sign-in or sign-out on behalf of
 * DHPlatform2google, chosen by the intent action. onCreate first makes sure the shared static
 * GoogleApiClient exists, building it against this activity when it is absent or not connected,
 * then dispatches on the action. Login starts the Google sign-in screen, and its result comes back
 * through onActivityResult, which hands it to DHPlatform2google and closes the activity.
 */
package com.dh.platform.channel.google;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GoogleLoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent actions recognised by onCreate; an intent with any other action starts neither flow
     * and leaves the activity open with only the spinner.
     */
    static final String ACTION_LOGIN = "google_login";
    static final String ACTION_LOGOUT = "google_logout";
    private static final int REQUEST_CODE = 0x1010;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar pb = new ProgressBar(this);
        // The custom waiting drawable is used only when dh_ui_type is 1 and the resource exists;
        // otherwise the default spinner is tinted.
        int dhuiType = DHFramework.getInstance().getConf(this).DATA.getInt("dh_ui_type", 0);
        int resID = DHResourceUtils.getDrawable("dh_waiting1", this);
        if (resID != 0 && dhuiType == 1) {
            pb.setIndeterminateDrawable(this.getResources().getDrawable(resID));
        } else {
            pb.getIndeterminateDrawable().setColorFilter(0xFF009688, PorterDuff.Mode.MULTIPLY);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dip2px(this, 36), dip2px(this, 36));
        setContentView(pb, lp);
        // The client lives in a static field of DHPlatform2google, so it is reused across
        // launches. enableAutoManage ties its connect and disconnect to this activity's lifecycle.
        // The Games API and its scope are added only when the game service flag is set.
        if (DHPlatform2google.sGoogleApiClient == null || !DHPlatform2google.sGoogleApiClient.isConnected()) {
            //build GoogleApiClient with options DHPlatform2google.sGso
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, DHPlatform2google.sGso);
            if (DHPlatform2google.sHasGameService) {
                //if has Game Service
                //build GoogleApiClient with Games.API
                builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
            }
            DHPlatform2google.sGoogleApiClient = builder.build();
        }
        if (ACTION_LOGIN.equals(getIntent().getAction())) {
            doLogin();
        } else if (ACTION_LOGOUT.equals(getIntent().getAction())) {
            doLogout();
        }
    }

    /**
     * Converts dp to pixels, adding 0.5 so the cast rounds to the nearest value: 36dp at density
     * 1.33 gives 47.88 + 0.5 = 48.38, cast to 48.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void doLogout() {
        DHPlatform2google.getInstance().preSignOut();
        finish();
    }

    private void doLogin() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(DHPlatform2google.sGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("google onActivityResult " + requestCode + " " + resultCode + " " + (data == null ? null : data.getAction()));

        if (requestCode == REQUEST_CODE) {
            // The result is parsed and handed on whatever resultCode is, so a cancelled sign-in
            // also reaches handleSignInResult.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            DHPlatform2google.getInstance().handleSignInResult(result);
        } else {
            // Any other request code is reported as a login failure event with sub event id 3.
            DHLogger.e("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().
                    log("login fail google " + (data == null ? null : data.getDataString())).data("sub_event_id", "3").toJson());
        }
        // The activity closes after any result, so each sign-in attempt needs a new launch.
        finish();
    }

    /**
     * Only logs; no failure callback is sent from here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("onConnectionFailed:" + connectionResult);
    }
}
