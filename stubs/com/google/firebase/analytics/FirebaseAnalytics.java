// Stand-in for Firebase's FirebaseAnalytics (com.google.firebase.analytics; plain stand-in, no real Firebase): keeps
// the events logged, which getLoggedEvents hands back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public synchronized void logEvent(String name, Bundle params) {
		events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
	}

	public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
		return new ArrayList<Pair<String, Bundle>>(events);
	}
}
