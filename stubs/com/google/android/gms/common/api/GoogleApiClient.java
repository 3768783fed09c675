// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play Services common). There is no
// service to reach: connect() reports success to the registered ConnectionCallbacks on the next turn of the main
// looper, as the real client does asynchronously.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Every API of the stand-in is always there, so the token is not kept. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** The stand-in never fails to connect, so the listener is not kept. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Unlike the real builder, build does not check that at least one API was added.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
