package com.dh.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.faq.channel.dianhunkf.DHFaq2dianhunkf;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.utils.ChannelHelper;
import com.dh.stub.AccountRoutes;
import com.dh.stub.DHServerStub;
import com.dh.stub.FaqRoutes;
import com.dh.stub.SupportServer;

/** J26: showFaqs (dh_faqName=dianhunkf) exchanges the login token at the DH server stand-in and opens the support page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FaqTest {

	private DHServerStub server;
	private Activity activity;
	private Bundle metaData;

	private static class Result implements IDHSDKCallback {
		int code = -1;
		String data;

		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
			code = resultCode;
			data = resultData;
		}
	}

	private static void idleUntil(long millis, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + millis; !check.done() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private interface Check {
		boolean done();
	}

	/** The game's start with the dhunion channel and the FAQ plugin, pointed at the stand-in. */
	@Before
	public void start() throws Exception {
		server = DHServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		metaData = new Bundle(DHMetaDataUtils.getMetaData(activity));
		DHMetaDataUtils.putString(activity, "dh_channelName", "dhunion");
		DHMetaDataUtils.putInt(activity, "dh_mode", 1);
		DHMetaDataUtils.putInt(activity, "dh_serverId", 9999);
		DHMetaDataUtils.putInt(activity, "dh_appId", 1001);
		DHMetaDataUtils.putBoolean(activity, "dh_eng", true);
		DHMetaDataUtils.putBoolean(activity, "do_not_check_permission", true);
		DHMetaDataUtils.putString(activity, "domesticGuestLoginUrl", server.url(AccountRoutes.QUICK_LOGIN));
		DHSPUtils.getInstance(activity).getSharedPreferences("dh_portAddress").edit()
				.putString("test_loginurl_v2", server.root()).commit();
		ChannelHelper.clearLoginResult(activity);

		final Result init = new Result();
		DHSDKHelper.getInstance().init(activity, init);
		idleUntil(5000, new Check() {
			public boolean done() {
				return init.data != null;
			}
		});
		assertTrue(init.data, init.data.startsWith("init ok") && init.data.contains("[5 : operation ok]"));
	}

	@After
	public void stop() {
		server.stop();
		Bundle cached = DHMetaDataUtils.getMetaData(activity);
		cached.clear();
		cached.putAll(metaData);
	}

	private HashMap<String, Object> gameValues() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("server_id", "s7");
		map.put("role_id", "r42");
		return map;
	}

	private String accountId;

	/** The game's login, then its call for the customer service: the support dialog's WebView. */
	private WebView openSupportPage() throws Exception {
		final Result login = new Result();
		DHSDKHelper.getInstance().getPlatform().login(activity, login);
		idleUntil(5000, new Check() {
			public boolean done() {
				return login.data != null;
			}
		});
		assertEquals(login.data, 0, login.code);
		accountId = new JSONObject(login.data).getString("accountid");

		DHSDKHelper.getInstance().getFaq().showFaqs(activity, gameValues());
		idleUntil(5000, new Check() {
			public boolean done() {
				return supportDialog() != null;
			}
		});
		assertTrue(supportDialog().isShowing());
		return findWebView((ViewGroup) supportDialog().getWindow().getDecorView());
	}

	private void closePage(WebView web) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.support-global.example/client/?action=close");
	}

	@Test
	public void loggedInAccountGetsTheSupportPageWithTheExchangedToken() throws Exception {
		WebView web = openSupportPage();
		String url = shadowOf(web).getLastLoadedUrl();
		String token = FaqRoutes.serviceToken(server.accounts.byId(accountId), "service17m3");
		assertTrue(url, url.startsWith("https://service.support-global.example/client/?orientation="));
		assertTrue(url, url.contains("&userid=" + accountId + "&") && url.contains("&server_id=s7")
				&& url.contains("&role_id=r42") && url.endsWith("&token=" + token));

		Dialog dialog = supportDialog();
		closePage(web);
		assertFalse(dialog.isShowing());
	}

	/** The page's file chooser, then its upload action: the picture goes to the upload stand-in, the page gets its answer. */
	@Test
	public void pickedImageIsToldToThePageAndUploaded() throws Exception {
		final WebView web = openSupportPage();
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, null, null);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File png = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		DHSDKHelper.getInstance().onActivityResult(activity, pick.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:notifyJsFileInfo('png:") && !js.contains("png:0'"));

		SupportServer support = SupportServer.start();
		try {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.support-global.example/client/?action=uploadImg");
			idleUntil(10000, new Check() {
				public boolean done() {
					return shadowOf(web).getLastLoadedUrl().startsWith("javascript:onImageSelect(");
				}
			});
			assertEquals(1, support.uploads().size());
			assertEquals("name=shot.png&ext=png", support.uploads().get(0).query);
			String answer = shadowOf(web).getLastLoadedUrl();
			assertTrue(answer, answer.contains("\"code\":0") && answer.contains("shot.png\",\"size\":"));
		} finally {
			support.stop();
		}
		closePage(web);
	}

	@Test
	public void noLoginAndNoTokenOpensNothing() throws Exception {
		DHSDKHelper.getInstance().getFaq().showFaqs(activity, gameValues());
		idleUntil(500, new Check() {
			public boolean done() {
				return false;
			}
		});
		assertTrue(server.server.received(AccountRoutes.QUICK_LOGIN).isEmpty());
		assertNull(supportDialog());
	}

	private static Dialog supportDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DHFaq2dianhunkf.WebDialog) {
				return dialog;
			}
		}
		return null;
	}

	private static WebView findWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WebView) {
				return (WebView) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				WebView web = findWebView((ViewGroup) group.getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}
}
