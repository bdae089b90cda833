/*
 * Stand-in for the Play Store's purchase screen that the billing stand-in's buy intent opens: it answers at once
 * with the result InAppBillingService put into its intent (cancelled, or paid with the purchase data).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	static final String RESULT_CODE = "RESULT_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(getIntent().getIntExtra(RESULT_CODE, RESULT_CANCELED), getIntent());
		finish();
	}
}
