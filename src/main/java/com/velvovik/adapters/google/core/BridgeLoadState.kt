/*
 * Carries one bridged load between CASBridge.loadAd, the SDK's load listener calls and
 * BridgeAdHelper.applyResponseInfo, and is Serializable so CASBridge can read it back from the
 * mediation extras Bundle. Its mutable fields hold the floor, the waiting Google callback, the
 * in-flight request, the first error, a pending ad and the applied bridge, all guarded by one
 * ReentrantLock. onAdLoaded checks the floor, then either loads content for a bid ad with itself
 * as listener, so it is called again with the result, or wraps the ad in a MediationAdBridge and
 * delivers it on the main handler. onAdLoadFailed records the error and fails any waiting
 * callback.
 */
package com.velvovik.adapters.google.core

import android.util.Log
import com.velvovik.adapters.google.wrapper.MediationAdBridge
import com.velvovik.internal.bidding.BidResponse
import com.velvovik.internal.content.LoadRequest
import com.velvovik.internal.services.SdkServices
import com.velvovik.mediation.api.AdLoadListener
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AdRevenueTarget
import com.velvovik.mediation.core.CoreAdBase
import com.velvovik.mediation.core.MediationUnit
import com.velvovik.sdk.LevelIds
import com.velvovik.sdk.base.SdkHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import java.io.Serializable
import java.util.concurrent.locks.ReentrantLock
import ads.AdSizeSpec
import ads.SdkError

class BridgeLoadState(
    @JvmField val adFormat: LevelIds,
    @JvmField val unitConfig: AdSizeSpec?
) : AdLoadListener, Serializable {

    @JvmField
    var loadCallback: MediationAdLoadCallback<*, *>? = null
    @JvmField
    var floor: Double? = null
    @JvmField
    var request: LoadRequest? = null
    @JvmField
    var error: AdError? = null
    @JvmField
    var ad: AdRevenueTarget? = null
    @JvmField
    var appliedAd: MediationAdBridge? = null
    @JvmField
    val lock = ReentrantLock()

    override val logTag: String
        get() = adFormat.label + " > Bridge"

    override fun onLoadStarted(request: LoadRequest, unit: MediationUnit) = Unit

    /**
     * Stores the ad before checking the callback, so an ad arriving with no waiting callback
     * remains pending for the next loadAd.
     */
    override fun onAdLoaded(request: AdRequestInfo, ad: AdRevenueTarget) {
        lock.lock()
        this.ad = ad
        val adCallback = loadCallback
        if (adCallback == null) {
            lock.unlock()
            if (SdkServices.isDebugMode()) {
                Log.println(Log.WARN, "", "$logTag: (D) Ad loaded but load callback is null")
            }
            return
        }
        val floor = floor
        if (floor == null) {
            loadCallback = null
            lock.unlock()
            adCallback.onFailure(BridgeAdHelper.internalError)
            return
        }
        // With a floor of 1.0, an ad priced at 0.8 fails the callback, and the ad stays in `ad`.
        if (ad.costPerMille < floor) {
            loadCallback = null
            lock.unlock()
            if (SdkServices.isDebugMode() && SdkServices.verboseLogs) {
                Log.println(Log.VERBOSE, "", "$logTag: (D) Skip load ad bellow floor: $floor")
            }
            adCallback.onFailure(BridgeAdHelper.internalError)
            return
        }
        // A bid ad is loaded as content: a new request copies its source, unit, price and auction
        // data and lists this state as listener. loadCallback is kept, so that second onAdLoaded
        // or onAdLoadFailed call answers the same Google callback.
        if (ad is CoreAdBase) {
            this.ad = null
            if (SdkServices.isDebugMode() && SdkServices.verboseLogs) {
                Log.println(Log.DEBUG, "", "$logTag: (D) Select loaded bid and try load ad content")
            }
            val sdkRequest = if (ad is BidResponse) {
                ad.request.newRequest()
            } else {
                (request as LoadRequest).newRequest()
            }
            sdkRequest.setSourceId(ad.sourceId)
            sdkRequest.unitId = ad.unitId
            sdkRequest.costPerMille = ad.costPerMille
            sdkRequest.auctionData = ad.auctionData()
            sdkRequest.setLoadListener(this)
            this.request = sdkRequest
            lock.unlock()
            // The lock is released before loadContent, so a listener call made during loading can
            // take it again.
            try {
                ad.loadContent(sdkRequest, 0.001, 0)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "", "$logTag: Load ad content failed" + ": " + Log.getStackTraceString(e))
                adCallback.onFailure(BridgeAdHelper.internalError)
                this.request = null
                loadCallback = null
            }
            return
        }
        // A plain ad is wrapped and marked applied, and the pending fields are cleared under the
        // lock; delivery is then posted to the main handler.
        val bridge = MediationAdBridge(adFormat, ad)
        ad.setListener(bridge)
        appliedAd = bridge
        this.loadCallback = null
        this.ad = null
        this.request = null
        lock.unlock()
        SdkHandler.main.post(0) {
            bridge.deliver(this@BridgeLoadState, request, adCallback)
        }
    }

    override fun onAdLoadFailed(request: AdRequestInfo, error: SdkError) {
        val error = AdError(error.code, error.message(), "com.velvovik")
        // The lock is released only if tryLock acquired it; the callback is taken and cleared, so
        // only it is failed here. With no callback waiting, the error is kept for the next loadAd.
        val earlyError = lock.tryLock()
        this.error = error
        this.request = null
        val adCallback = loadCallback.also {
            loadCallback = null
        }
        if (earlyError) {
            lock.unlock()
        }
        adCallback?.onFailure(error)
    }
}
