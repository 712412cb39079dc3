/*
 * Forwards an inactivity alarm broadcast to the update scheduler of the static ApplicationBase. A
 * running scheduler handles the intent at once; a stopped one gets the intent stored with
 * inactivityPending set. A null holder skips the work, and exceptions are caught and dropped.
 */
package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateScheduler;

import com.jalvono.ftdunlim.template.ApplicationBase;

public class AInactivityHandler extends BroadcastReceiver {
	public static ApplicationBase updateHolder;

	public AInactivityHandler() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ApplicationBase base = updateHolder;

		if (base != null) {
			try {
				UpdateScheduler holder = base.updateScheduler;

				if (holder != null) {
					if (holder.running) {
						holder.onInactivityAlarm(intent);
					} else {
						holder.inactivityPending = true;
						holder.inactivityIntent = intent;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
