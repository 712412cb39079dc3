/*
 * Hands a received alarm intent to the update scheduler of the static ApplicationBase. If the
 * scheduler is running, it schedules from the intent now; otherwise the intent is saved and
 * alarmPending is set. A null holder skips everything, and exceptions are swallowed.
 */
package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateScheduler;

import com.jalvono.ftdunlim.template.ApplicationBase;

public class AUpdateHandler extends BroadcastReceiver {

	public static ApplicationBase updateHolder;

	public AUpdateHandler() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ApplicationBase base = updateHolder;

		if (base != null) {
			try {
				UpdateScheduler holder = base.updateScheduler;

				if (holder != null) {
					if (holder.running) {
						holder.scheduleAlarm(intent);
					} else {
						holder.alarmIntent = intent;
						holder.alarmPending = true;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
