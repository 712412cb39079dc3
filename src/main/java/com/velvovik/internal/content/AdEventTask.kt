/*
 * Runnable that ignores event type 0 and reports any other type to its owner controller as an
 * expiry of the given ad.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.mediation.core.AdRevenueTarget

internal class AdEventTask(private val owner: AdContentController, private val ad: AdRevenueTarget, private val eventType: Int) : Runnable {

    override fun run() {
        when (eventType) {
            0 -> {
                // Click events need no further handling here
            }
            else -> {
                // Failures are logged under the owner's tag rather than thrown out of run.
                try {
                    owner.onAdExpired(ad)
                } catch (e: Throwable) {
                    Log.println(Log.ERROR, "CAS.AI", owner.getLogTag() + ": On Ad Expired" + ": " + e)
                }
            }
        }
    }
}
