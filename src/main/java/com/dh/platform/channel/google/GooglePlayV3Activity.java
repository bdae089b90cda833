/*
 * Transparent, spinner-only activity that runs one Google Play in-app purchase for
 * DHPlatform2google. It reads the product id and developer payload from the "payinfo" bundle extra
 * and starts the purchase through the shared static IabHelper. It then forwards the Play result
 * through onActivityResult to that helper, which calls the purchase listener. Every failure path
 * reports code 2 through callbackFail and finishes the activity, and a successful flow finishes
 * once the listener has run.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.google.utils.IabHelper;
import com.dh.platform.channel.google.utils.IabResult;
import com.dh.platform.channel.google.utils.Purchase;

public class GooglePlayV3Activity extends Activity {
    /**
     * Request code that ties the Play purchase result back to this flow; it is passed to
     * launchPurchaseFlow and matched by the helper in handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Same dp-to-pixel rounding as the login screen: 36dp at density 2 is 72 + 0.5, cast to 72.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar pb = new ProgressBar(this);
        int dhuiType = DHFramework.getInstance().getConf(this).DATA.getInt("dh_ui_type", 0);
        int resID = DHResourceUtils.getDrawable("dh_waiting1", this);
        if (resID != 0 && dhuiType == 1) {
            pb.setIndeterminateDrawable(this.getResources().getDrawable(resID));
        } else {
            pb.getIndeterminateDrawable().setColorFilter(0xFF009688, PorterDuff.Mode.MULTIPLY);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dip2px(this, 36), dip2px(this, 36));
        setContentView(pb, lp);

        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getBundleExtra("payinfo");
        // A missing bundle, or an empty proId or payload below, fails before the helper is
        // touched, so no purchase is started.
        if (null == bundle) {
            Log.d("proId or dhorder is null");
            DHPlatform2google.getInstance().callbackFail(2, "prodId or dhorder is null");
            finish();
        } else {
            String proId = bundle.getString("proId");
            String payload = bundle.getString("payload");
            if (DHTextUtils.isEmpty(proId) || DHTextUtils.isEmpty(payload)) {
                Log.d("proId or dhorder is null");
                DHPlatform2google.getInstance().callbackFail(2, "prodId or payload is null");
                finish();
            } else {
                doPay(proId, payload);
            }
        }
    }

    private void doPay(String proId, String payload) {
        // A null sHelper is reported as not initialised, and the purchase is refused.
        if (DHPlatform2google.sHelper != null) {

            try {
                DHPlatform2google.sHelper.launchPurchaseFlow(this, proId, RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                // Runs after the helper has processed the Play result; the
                                // platform listener is optional, and the activity closes either
                                // way.
                                if (DHPlatform2google.getInstance().getPurchaseFinishedListener() != null) {
                                    DHPlatform2google.getInstance().getPurchaseFinishedListener().onIabPurchaseFinished(result, info);
                                }
                                finish();
                            }
                        }, payload
                );
            } catch (IabHelper.IabAsyncInProgressException e) {
                new DHException(e).log();
                DHPlatform2google.getInstance().callbackFail(2, e.getLocalizedMessage());
                finish();
            }
        } else {
            DHPlatform2google.getInstance().callbackFail(2, "google pay not init");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (DHPlatform2google.sHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!DHPlatform2google.sHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so report it as a failure
                DHPlatform2google.getInstance().callbackFail(2, "unknown error");
                finish();
            } else {
                Log.d("onActivityResult handled by IABUtil.");
            }
        } else {
            DHPlatform2google.getInstance().callbackFail(2, "google pay not init");
            finish();
        }
    }
}
