/*
 * Holds a screen-ad request, implements its app-open, interstitial and rewarded load callbacks,
 * and forwards each received ad through dispatchAd.
 */
package com.velvovik.internal.content.screen

import adapi.AdContentState
import adapi.ScreenAdCallback
import com.velvovik.internal.content.BaseAdRequest
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenLoadListener
import com.velvovik.mediation.core.InterstitialLoadListener
import com.velvovik.mediation.core.RewardedLoadListener
import com.velvovik.mediation.core.ScreenAdContent
import ads.AdFormat

internal class DefaultScreenAd(format: AdFormat, casId: String)
    : BaseAdRequest(format, casId), AppOpenLoadListener, InterstitialLoadListener, RewardedLoadListener {

    @JvmField
    var listener: ScreenAdCallback? = null
    @JvmField
    var ready: Boolean? = null

    override fun setReady(value: Boolean) {
        ready = value
    }

    override fun isReady(): Boolean {
        // A ready flag that was never set counts as not ready.
        return ready ?: false
    }

    override fun onRetryDelay(seconds: Int) {}

    override fun onStateChanged(value: AdContentState) {}

    override fun onAdReceived(ad: ScreenAdContent) {
        dispatchAd(null, ad)
    }

    override fun applyRequest(request: AdRequestInfo) {
        // Only another DefaultScreenAd transfers its ready state. Any other request type leaves
        // this one unchanged.
        if (request is DefaultScreenAd) {
            ready = request.ready
        }
    }

}
