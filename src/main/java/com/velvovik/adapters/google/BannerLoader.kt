/*
 * Creates and loads a Google AdView for a banner request, choosing the ad size from the requested
 * banner size. Once the ad loads, it hands a wrapped view to the request. The loader receives the
 * view's ad and paid events and holds the AdView only between loadAd and onAdLoaded.
 */
package com.velvovik.adapters.google

import adapi.SdkError
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.google.core.BridgeAdHelper
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.LoadCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerLoader(request: AdRequestInfo) : LoaderBase(request),
    LoadCallback {

    var adView: AdView? = null

    override fun loadAd(request: AdRequestInfo) {
        val config = request.asBanner()
        val context = config.context
        val adView = AdView(context)
        adView.visibility = View.VISIBLE
        // The view stays hidden when the system blocks ads
        if (adView.visibility != View.VISIBLE) {
            config.onFailure(SdkError(2, "Ad blocked by OS"))
            return
        }
        val size = config.bannerSize()
        // Adaptive sizes use the anchored adaptive size for the given width, and inline sizes use
        // width and height. Fixed sizes map sizeType 1 to leaderboard, 2 to medium rectangle and
        // anything else to the standard banner.
        val adSize = if (size.isAdaptive()) {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, size.width)
        } else if (size.isInline()) {
            AdSize.getInlineAdaptiveBannerAdSize(size.width, size.height)
        } else {
            when (config.sizeType()) {
                1 -> AdSize.LEADERBOARD
                2 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
        }
        adView.setBackgroundColor(Color.TRANSPARENT)
        adView.setAdSize(adSize)
        adView.adUnitId = config.unitId
        adView.adListener = this
        adView.onPaidEventListener = this
        // Blocking descendant focus keeps the ad's child views from taking focus.
        adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        this.adView = adView
        adView.loadAd(AdRequestHelper.buildRequest(config, this))
    }

    override fun onAdLoaded() {
        val adView = adView ?: return
        // Returns without effect if the view was already handed over or the request is not a
        // banner request.
        val original = request as? BannerRequest ?: return

        val instance = AdViewWrapper(adView)
        // A missing response info leaves applied null.
        applied = adView.responseInfo?.let {
            BridgeAdHelper.applyResponseInfo(instance, this, it, original)
        }

        this.instance = instance
        // Clearing request and adView after the handover makes a repeated load event return early.
        request = null
        original.onAdViewLoaded(instance)
        this.adView = null
    }
}
