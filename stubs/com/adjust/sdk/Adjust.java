// Stand-in for Adjust's Adjust (com.adjust.sdk; plain analytics stand-in, no Adjust server): onCreate starts it with
// a config that has an app token; once started it keeps the tracked events, which getTrackedEvents hands back.
// Events tracked before a start are dropped, as an uninitialised Adjust drops them.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

	private static AdjustConfig config;
	private static final List<AdjustEvent> EVENTS = new ArrayList<AdjustEvent>();

	public static synchronized void onCreate(AdjustConfig adjustConfig) {
		if (adjustConfig == null || adjustConfig.appToken == null || adjustConfig.appToken.length() == 0) {
			Log.e("Adjust", "Missing app token");
			return;
		}
		config = adjustConfig;
	}

	public static synchronized void trackEvent(AdjustEvent event) {
		if (config == null) {
			Log.e("Adjust", "Adjust not initialized, event dropped: " + event.getEventToken());
			return;
		}
		EVENTS.add(event);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static synchronized List<AdjustEvent> getTrackedEvents() {
		return new ArrayList<AdjustEvent>(EVENTS);
	}
}
