package com.android.vending.billing;

import android.content.Context;

/** Test side: the Play billing stand-in, whose user pays on the purchase screen once a test says so. */
public class PaidBillingService extends InAppBillingService {

	public PaidBillingService(Context context) {
		super(context);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
