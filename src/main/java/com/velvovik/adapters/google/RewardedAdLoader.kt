/*
 * Loads a rewarded ad and reports the outcome once to the callback, which must be set before
 * loadAd. The loader also serves as the bridge callback for buildRequest, so a Core request stores
 * its bridge state here before loading.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeAdHelper
import com.velvovik.adapters.google.core.BridgeCallback
import com.velvovik.adapters.google.core.BridgeLoadState
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.LoadCallback
import com.velvovik.mediation.core.RewardedLoadListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdLoader : RewardedAdLoadCallback(), BridgeCallback, LoadCallback {

    var callback: RewardedLoadListener? = null

    @JvmField
    var bridge: BridgeLoadState? = null

    override fun setBridge(value: BridgeLoadState) {
        bridge = value
    }

    override fun loadAd(request: AdRequestInfo) {
        RewardedAd.load(
            request.context,
            request.unitId,
            AdRequestHelper.buildRequest(request, this),
            this
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        // The callback is cleared before use so a second load result is ignored, and without a
        // callback the loaded ad is dropped.
        val callback = callback ?: return
        this.callback = null
        // The holder takes type 0 here, where AppOpenLoader passes 1.
        val result = AdBridgeHolder(0)
        result.ad = ad
        result.result = BridgeAdHelper.applyResponseInfo(
            result, this, ad.responseInfo, callback
        )
        callback.onSuccess(result)
    }

    override fun getBridge(): BridgeLoadState? {
        return bridge
    }

    /**
     * The error is mapped and delivered at most once, because the callback is cleared afterwards.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        callback?.onFailure(AdRequestHelper.mapLoadError(error))
        callback = null
    }
}
