// Stand-in for the Facebook SDK's GraphRequest (com.facebook; plain Graph stand-in, no real Facebook). The Graph
// data is what a test sets with setGraphData(path, json) (e.g. "me", "me/friends"); a request answers on the main
// thread with the data for its path (query string aside), or with an error when there is no valid token or no data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final Map<String, String> GRAPH = new HashMap<String, String>();

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject object = null;
				try {
					object = response.getError() == null ? new JSONObject(response.getRawResponse()) : null;
				} catch (JSONException e) {
					object = null;
				}
				callback.onCompleted(object, response);
			}
		});
	}

	public static synchronized void setGraphData(String graphPath, String json) {
		if (json == null) {
			GRAPH.remove(graphPath);
		} else {
			GRAPH.put(graphPath, json);
		}
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final GraphResponse response;
		String path = graphPath.split("\\?")[0];
		synchronized (GraphRequest.class) {
			if (accessToken == null || accessToken.isExpired()) {
				response = new GraphResponse(null, "An active access token must be used");
			} else if (GRAPH.containsKey(path)) {
				response = new GraphResponse(GRAPH.get(path), null);
			} else {
				response = new GraphResponse(null, "Unknown path components: /" + path);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
