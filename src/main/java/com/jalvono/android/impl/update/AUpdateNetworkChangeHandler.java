/*
 * On a network-change broadcast, asks the running update scheduler of the static ApplicationBase
 * to reschedule if it is in its window. When the scheduler is not running, it sets retryPending
 * instead. A null holder does nothing, and exceptions are caught and dropped.
 */
package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateScheduler;

import com.jalvono.ftdunlim.template.ApplicationBase;

public class AUpdateNetworkChangeHandler extends BroadcastReceiver {

	public static ApplicationBase updateHolder;

	public AUpdateNetworkChangeHandler() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ApplicationBase base = updateHolder;

		if (base != null) {
			try {
				UpdateScheduler holder = base.updateScheduler;

				if (holder != null) {
					if (holder.running) {
						holder.rescheduleIfInWindow();
					} else {
						holder.retryPending = true;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
