package com.dh.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.google.firebase.iid.FirebaseInstanceId;

/** J25: with dh_pushName=firebase, SDK init brings push up with (0, 0) and the Firebase token; tags are answered. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final List<String> results = new ArrayList<>();
	private final IDHSDKCallback callback = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			results.add(requestCode + "," + resultCode + "," + data);
		}
	};

	@After
	public void tearDown() {
		Bundle meta = DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication());
		meta.remove("dh_pushName");
		meta.remove("do_not_check_permission");
	}

	@Test
	public void initGetsTheTokenAndTagsAreAnswered() {
		Bundle meta = DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication());
		meta.putString("dh_pushName", "firebase");
		meta.putBoolean("do_not_check_permission", true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DHSDKHelper.getInstance().init(activity, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("0,0,init ok") && results.get(0).contains("[6 : back init ok]"));
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged |= item.msg.equals("FirebaseMessaging token : " + token);
		}
		assertTrue(logged);

		results.clear();
		ArrayList<String> tags = new ArrayList<>();
		tags.add("vip");
		DHSDKHelper.getInstance().getPush().setTags(activity, tags, callback);
		assertEquals("7,0,Set tags success", results.get(0));
	}
}
