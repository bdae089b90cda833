package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.assetsonly.util.Logger;

public class ForwardActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent intent = getIntent();
            int method = intent.getIntExtra("method", 0);
            if (method == 1) {
                Intent arg = intent.getParcelableExtra("param");
                startActivity(arg);
            } else if (method == 2) {
                BaseUtil.startService((Intent) intent.getParcelableExtra("param"), this);
            } else if (method == 3) {
                sendBroadcast((Intent) intent.getParcelableExtra("param"));
            }
            Logger.debug("ForwardActivity", "method=" + method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
