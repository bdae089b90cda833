/*
 * Retries uploads of orders left in TransDatabase. On the platform's transaction thread it reads
 * every stored order and uploads each one in turn. A success deletes the order's row; a failure
 * lowers the order's retryCount and retries after a delay that grows as the count falls. Delays
 * use Thread.sleep on whatever thread runs the upload.
 */
package com.dh.platform.pay;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.TransDatabase;

import java.util.ArrayList;

public final class LostOrderUploader {
	private static final int DELAY_300S = 1000 * 60 * 5;
	private static final int DELAY_60S = 1000 * 60;
	private static final int DELAY_30S = 1000 * 30;
	private static final int DELAY_1S = 1000;

	public static void uploadLostOrders(final Context context) {
		DHPlatform.getInstance().executeTransThread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<DHTransData> transList = TransDatabase.getInstance(context).queryAllTransData();
				for (final DHTransData data : transList) {
					// The first attempt for each order runs with no delay.
					uploadAfterDelay(data, 0, context, new OrderCallback() {
						@Override
						public void onResult(DHPlatformOrderResult result) {
							TransDatabase.getInstance(context).deleteTransData(data.getId());
							Log.d("del the lost order, " + data);
						}

						@Override
						public void onFailed(int errorNo, String strMsg) {
							Log.d("fail upload, errorNo:" + errorNo + ", strMsg:" + strMsg);

							// Backoff by remaining count: e.g. 20 becomes 19 and retries after 1
							// s, 15 to 17 wait 30 s, 7 to 14 wait 60 s, and 0 to 6 wait five
							// minutes. Below 0 nothing is retried, but the row stays stored for
							// the next uploadLostOrders run.
							data.retryCount--;
							if (data.retryCount >= 18) {
								uploadAfterDelay(data, DELAY_1S, context, this);
							} else if (data.retryCount >= 15) {
								uploadAfterDelay(data, DELAY_30S, context, this);
							} else if (data.retryCount >= 7) {
								uploadAfterDelay(data, DELAY_60S, context, this);
							} else if (data.retryCount >= 0) {
								uploadAfterDelay(data, DELAY_300S, context, this);
							}
						}
					});
				}
			}
		});
	}

	private static void uploadAfterDelay(final DHTransData data, long sleepMillis, Context context,
			OrderCallback callback) {
		try {
			// Blocks the calling thread; an interrupt skips this upload and leaves the order
			// stored.
			Thread.sleep(sleepMillis);
			Log.d("tryUpload, sleep: " + sleepMillis + "ms, " + data);
			DHPlatform.getInstance().getSDKCfg().uploadOrder(context, data, false, false, callback);
		} catch (InterruptedException e1) {
			Log.e("interrupt upload, delay:" + sleepMillis + "ms, " + data);
		}
	}

}
