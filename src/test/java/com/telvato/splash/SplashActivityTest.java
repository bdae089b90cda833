package com.telvato.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J30: a game's splash screen, given its images, plays them (2 s each) in order and then calls onSplashFinish once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	public static class GameSingleSplash extends SingleSplashActivity {
		int finished;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			drawableId = android.R.drawable.star_big_on;
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSplashFinish() {
			finished++;
		}
	}

	public static class GameMultiSplash extends MultiSplashActivity {
		int finished;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			drawableIdList = new int[] { android.R.drawable.star_big_on, android.R.drawable.star_big_off };
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSplashFinish() {
			finished++;
		}
	}

	private static ImageView image(android.app.Activity splash) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		return (ImageView) layout.getChildAt(0);
	}

	@Test
	public void singleSplashShowsItsImageThenFinishes() {
		long start = SystemClock.uptimeMillis();
		ActivityController<GameSingleSplash> controller = Robolectric.buildActivity(GameSingleSplash.class).setup();
		GameSingleSplash splash = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, splash.finished);
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		assertNotNull(((BitmapDrawable) image(splash).getDrawable()).getBitmap());
		controller.pause().resume(); // the player leaves and comes back: the splash is not played again
		ShadowLooper.idleMainLooper();
		assertEquals(1, splash.finished);
	}

	@Test
	public void multiSplashPlaysEachImageInTurnThenFinishes() {
		long start = SystemClock.uptimeMillis();
		ActivityController<GameMultiSplash> controller = Robolectric.buildActivity(GameMultiSplash.class).setup();
		GameMultiSplash splash = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, splash.finished);
		assertTrue(SystemClock.uptimeMillis() - start >= 4000);
		assertNotNull(((BitmapDrawable) image(splash).getDrawable()).getBitmap());
		controller.pause().resume(); // the player leaves and comes back: the splash is not played again
		ShadowLooper.idleMainLooper();
		assertEquals(1, splash.finished);
	}
}
