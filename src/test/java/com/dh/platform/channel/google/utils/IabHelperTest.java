package com.dh.platform.channel.google.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PaidBillingService;
import com.android.vending.billing.PurchaseActivity;

/** IabHelper against the billing stand-in: setup, inventory, the purchase flow's results, one async at a time, consume. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	private static final int RC = 10001;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Object[] got = new Object[2];

	@Test
	public void setupFailsWithoutBillingService() {
		new IabHelper(app, "").startSetup(r -> got[0] = r);
		await();
		assertFalse(((IabResult) got[0]).isSuccess());
	}

	@Test
	public void purchaseIsCancelledUnpaidThenOwnedUntilConsumed() throws Exception {
		PaidBillingService billing = new PaidBillingService(app);
		billing.addSku("gem100", "100 gems", "$0.99", "USD", "a bag of gems");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
		IabHelper helper = new IabHelper(app, "");
		helper.startSetup(r -> got[0] = r);
		assertTrue(((IabResult) await()).isSuccess());

		Inventory inv = helper.queryInventory(true, Arrays.asList("gem100", "nothing"), null);
		assertEquals("$0.99", inv.getAllSkus().get(0).getPrice());
		assertEquals(1, inv.getAllSkus().size());
		assertTrue(inv.getAllPurchases().isEmpty());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		IabHelper.OnIabPurchaseFinishedListener listener = (r, p) -> { got[0] = r; got[1] = p; };
		helper.launchPurchaseFlow(game, "gem100", RC, listener, "order1");
		assertTrue(helper.mAsyncInProgress);
		try {
			helper.queryInventoryAsync((r, i) -> fail());
			fail();
		} catch (IabHelper.IabAsyncInProgressException expected) {
		}
		assertFalse(helper.handleActivityResult(RC + 1, Activity.RESULT_OK, new Intent()));
		assertTrue(answerPurchaseScreen(game, helper));
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, ((IabResult) got[0]).getResponse());
		assertNull(got[1]);
		assertFalse(helper.mAsyncInProgress);

		billing.setPaid(true);
		helper.launchPurchaseFlow(game, "gem100", RC, listener, "order2");
		assertTrue(answerPurchaseScreen(game, helper));
		assertTrue(((IabResult) got[0]).isSuccess());
		assertEquals("order2", ((Purchase) got[1]).getDeveloperPayload());

		helper.launchPurchaseFlow(game, "gem100", RC, listener, "order3");
		assertTrue(((IabResult) got[0]).getMessage().contains("7:Item Already Owned"));

		got[0] = null;
		helper.queryInventoryAsync((r, i) -> got[0] = i.getAllPurchases());
		List<?> owned = (List<?>) await();
		assertEquals(1, owned.size());
		got[0] = null;
		helper.consumeAsync((Purchase) owned.get(0), (p, r) -> got[0] = r);
		assertTrue(((IabResult) await()).isSuccess());
		assertTrue(helper.queryInventory(false, null, null).getAllPurchases().isEmpty());
	}

	/** The Play Store's purchase screen opened by the buy intent answers the game activity. */
	private boolean answerPurchaseScreen(Activity game, IabHelper helper) {
		shadowOf(game).getLastIntentSenderRequest().send();
		Intent screen = shadowOf(app).getNextStartedActivity();
		PurchaseActivity answer = Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get();
		return helper.handleActivityResult(RC, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
	}

	private Object await() {
		for (int i = 0; i < 500 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (got[0] == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return got[0];
	}
}
