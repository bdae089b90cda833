/*
 * Activity whose onCreate only calls the base implementation and sets no content view.
 */
package com.dh.test;

import android.app.Activity;
import android.os.Bundle;

public class TestZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
