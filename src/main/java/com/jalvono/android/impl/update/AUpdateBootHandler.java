/*
 * Relays a broadcast to the update scheduler reachable through a static ApplicationBase. A running
 * scheduler restores its alarm right away; a stopped one only gets checkPending set. A null holder
 * makes the call a no-op, and exceptions are dropped.
 */
package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateScheduler;

import com.jalvono.ftdunlim.template.ApplicationBase;

public class AUpdateBootHandler extends BroadcastReceiver {

	public static ApplicationBase updateHolder;

	public AUpdateBootHandler() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ApplicationBase base = updateHolder;

		if (base != null) {
			try {
				UpdateScheduler holder = base.updateScheduler;

				if (holder != null) {
					if (holder.running) {
						holder.restoreAlarm();
					} else {
						holder.checkPending = true;
					}
				}
			} catch (Exception e) {
			}

		}
	}
}
