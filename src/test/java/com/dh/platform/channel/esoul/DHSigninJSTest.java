package com.dh.platform.channel.esoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.utils.ChannelHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13 from the user centre page: the page's linkAccountResult (bridge CDLAndroid) saves the linked login, region included. */
@RunWith(RobolectricTestRunner.class)
public class DHSigninJSTest {

	@Test
	public void linkAccountResultKeepsTheRegion() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DHSigninJS bridge = new DHSigninJS(activity, new WebView(activity), null);
		String linked = new JSONObject().put("account", "page_one").put("accountid", "42").put("token", "t42")
				.put("logintype", "LoginType_Common").put("accountview", "page_one").put("timestamp", "99")
				.put("region", "2").toString();

		assertTrue(bridge.linkAccountResult(linked));
		JSONObject saved = new JSONObject(ChannelHelper.getLastLoginResult(activity));
		assertEquals("42", saved.getString("accountid"));
		assertEquals("2", saved.getString("region"));
		DHSigninInfo row = DHSigninDBHelper.getIntance(activity).findUserById(activity, "42");
		assertEquals("2", row.getRegion());
	}
}
