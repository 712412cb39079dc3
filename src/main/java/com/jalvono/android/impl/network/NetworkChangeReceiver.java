/*
 * Watches connectivity broadcasts and reports changes of network type to one static listener. Each
 * broadcast lazily builds a ConfigProvider from the received context, reads the current type, and
 * calls the listener only when that type differs from the last one recorded.
 */
package com.jalvono.android.impl.network;

import context.AppContextHolder;

import connectivity.ConfigProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listeners.NetworkChangeListener;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public static NetworkChangeListener listener;

	/**
	 * Starts at 0, so a first reading of 0 raises no callback.
	 */
	public int lastNetworkType = 0;
	public ConfigProvider tracker;

	public NetworkChangeReceiver() {
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (tracker == null) {
			tracker = new ConfigProvider(new AppContextHolder(context));
		}

		int type = ConfigProvider.getNetworkType((Context) tracker.contextProvider.getContext());

		if (lastNetworkType != type) {
			lastNetworkType = type;
			// Copying the static field to a local means a concurrent reset to null between the
			// check and the call cannot produce a null call.
			final NetworkChangeListener l = NetworkChangeReceiver.listener;

			if (l != null) {
				l.onStateChanged(type);
			}
		}
	}
}
