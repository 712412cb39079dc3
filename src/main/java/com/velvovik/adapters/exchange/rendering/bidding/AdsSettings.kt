/*
 * Holds an ad's markup, trial ad-free interval and priority, and updates the interval from remote
 * configuration when notified as a RemoteSettingsListener.
 */
package com.velvovik.adapters.exchange.rendering.bidding

import android.util.Log

import androidx.appcompat.widget.J1_2

import com.velvovik.internal.main.RemoteSettingsListener
import com.velvovik.internal.main.ServiceSettings
import com.velvovik.internal.services.ServiceFlags
import com.velvovik.mediation.LogTagProvider

import java.io.Serializable

class AdsSettings() : RemoteSettingsListener, LogTagProvider {

    var markup: Serializable? = null

    var trialAdFreeInterval: Int = 0
    var priority: Int = 0

    var isVast: Boolean = false

    constructor(markup: String, trialAdFreeInterval: Int, priority: Int): this() {
        this.markup = markup
        this.trialAdFreeInterval = trialAdFreeInterval
        this.priority = priority
        // Case-sensitive substring test: markup containing "<VAST" anywhere sets isVast, while
        // lower-case "<vast" does not.
        isVast = "<VAST" in markup
    }

    override fun getLogTag(): String {
        return "AdsSettings"
    }

    override fun applyRemoteSettings(services: J1_2) {
        val data = (services.e as ServiceSettings).remoteConfig ?: return
        // A missing key yields -1, which leaves the current interval unchanged; 0 and above are
        // applied, so 30 sets a 30 second interval.
        val interval = data.optInt("trialAdFreeSec", -1)
        if (interval > -1) {
            trialAdFreeInterval = interval.coerceAtLeast(0)
            if (ServiceFlags.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "MediationSdk",
                    "AdsSettings: Trial Ad Free interval = $trialAdFreeInterval"
                )
            }
            // Both messages are logged only in debug mode, the second repeating the received value
            // under the remote-settings label.
            if (ServiceFlags.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "MediationSdk",
                    "AdsSettings: [Remote Settings] Trial Ad Free interval changed to $interval sec"
                )
            }
        }
    }

}
