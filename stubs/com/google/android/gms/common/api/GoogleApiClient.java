// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api; plain sign-in stand-in):
// a client of the APIs added to it; connect() connects on the main thread and tells the registered callbacks. An
// auto-managed client connects when built.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Set<Api<?>> apis;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private boolean connected;

	private GoogleApiClient(Set<Api<?>> apis) {
		this.apis = apis;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean hasConnectedApi(Api<?> api) {
		return connected && apis.contains(api);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.add(callback);
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.remove(callback);
	}

	public static final class Builder {
		private final Set<Api<?>> apis = new HashSet<Api<?>>();
		private boolean autoManage;

		public Builder(Context context) {
		}

		public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
			autoManage = true;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			apis.add(api);
			return this;
		}

		public Builder addApi(Api<?> api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			GoogleApiClient client = new GoogleApiClient(apis);
			if (autoManage) {
				client.connect();
			}
			return client;
		}
	}
}
