package com.galbelix.android.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** J31: Unity schedules local notifications; the service posts each when due. (StopNotification's onDestroy ends the process: not driven.) */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification awaitNotification(int id) throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		for (int i = 0; i < 100 && notification == null; i++) {
			Thread.sleep(100);
			notification = shadowOf(manager).getNotification(id);
		}
		return notification;
	}

	@Test
	public void dueNotificationIsPostedAndOpensTheGameActivity() throws Exception {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		PushService.StartNotification("7", System.currentTimeMillis() / 1000 - 1, "Energy is full");
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

		assertEquals("7", app.getSharedPreferences("NotifyIdList", 0).getString("idList", ""));
		assertEquals("Energy is full", app.getSharedPreferences("7", 0).getString("Txt", ""));
		Notification notification = awaitNotification(7);
		assertEquals("Energy is full", shadowOf(notification).getContentText());
		assertEquals("DH SDK", shadowOf(notification).getContentTitle());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		PushService.StopNotification();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void restartRestoresOnlyNotificationsNotYetDue() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		app.getSharedPreferences("NotifyIdList", 0).edit().putString("idList", "8,9")
				.putString("unityMainActivityName", UnityPlayerActivity.class.getName()).commit();
		app.getSharedPreferences("8", 0).edit().putLong("NotifyTime", now - 60).putString("Txt", "expired").commit();
		app.getSharedPreferences("9", 0).edit().putLong("NotifyTime", now + 1).putString("Txt", "later").commit();

		PushService service = Robolectric.buildService(PushService.class).create().get();
		service.onStartCommand(null, 0, 1); // a sticky restart hands no intent
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the service reads the host's clock

		assertEquals("later", shadowOf(awaitNotification(9)).getContentText());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8));
	}
}
