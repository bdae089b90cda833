/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (ships only inside Unity's classes.jar).
 * A plain stand-in, not an engine: it holds the current activity and keeps every message Java sends to a
 * Unity GameObject, in order, so a run or a test can read them back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** The activity the engine runs in; set by UnityPlayerActivity.onCreate. */
	public static Activity currentActivity;

	/** Messages sent to Unity, each {gameObject, method, message}. */
	public static final List<String[]> sentMessages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", gameObject + "." + method + "(" + message + ")");
		synchronized (sentMessages) {
			sentMessages.add(new String[] { gameObject, method, message });
		}
	}
}
