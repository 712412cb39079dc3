/*
 * Loads an app-open ad and reports the outcome once to the callback, which must be set before
 * loadAd. buildRequest gets this loader as the bridge callback, so a bridge state may be stored
 * here before the load starts.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeAdHelper
import com.velvovik.adapters.google.core.BridgeCallback
import com.velvovik.adapters.google.core.BridgeLoadState
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenLoadListener
import com.velvovik.mediation.core.LoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoader : AppOpenAd.AppOpenAdLoadCallback(), BridgeCallback, LoadCallback {

    var callback: AppOpenLoadListener? = null

    @JvmField
    var bridge: BridgeLoadState? = null

    override fun setBridge(value: BridgeLoadState) {
        bridge = value
    }

    override fun loadAd(request: AdRequestInfo) {
        AppOpenAd.load(
            request.context,
            request.unitId,
            AdRequestHelper.buildRequest(request, this),
            this
        )
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        // Clearing the callback first makes any later load result a no-op, and a missing callback
        // drops the ad.
        val callback = callback ?: return
        this.callback = null
        // The holder is created with type 1, unlike the 0 used by RewardedAdLoader, and keeps the
        // applyResponseInfo result next to the ad.
        val result = AdBridgeHolder(1)
        result.ad = ad
        result.result = BridgeAdHelper.applyResponseInfo(
            result, this, ad.responseInfo, callback
        )
        callback.onSuccess(result)
    }

    override fun getBridge(): BridgeLoadState? {
        return bridge
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        callback?.onFailure(AdRequestHelper.mapLoadError(error))
        callback = null
    }
}
