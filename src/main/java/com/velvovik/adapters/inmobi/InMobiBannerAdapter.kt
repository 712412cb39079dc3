/*
 * Wraps an InMobiBanner in a FrameLayout sized from the request, with auto-refresh and animation
 * disabled and InMobiBannerListener attached. The constructor chooses how to load. Bid markup
 * loads the bytes with revenue precision 1, a PreloadRequest only preloads with precision 1, and
 * otherwise a plain load uses precision 2. A later loadAd call rebinds the listener's request and
 * posts DeferredTask id 0, which calls preloadManager.load() on the main dispatcher to finish a
 * preload.
 */
package com.velvovik.adapters.inmobi

import android.widget.FrameLayout
import com.velvovik.internal.content.ContentSource
import com.velvovik.mediation.core.AdInstance
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.BidAdapter
import com.velvovik.mediation.core.PreloadRequest
import com.velvovik.mediation.core.StatusProvider
import com.velvovik.sdk.base.Dispatcher
import com.inmobi.ads.InMobiBanner

internal class InMobiBannerAdapter(
    request: BannerRequest,
    placementId: Long
) : AdInstance(), StatusProvider, BidAdapter {

    val banner: InMobiBanner
    val bannerListener = InMobiBannerListener()

    init {
        setSourceId(10)
        setCostPerMille(request.costPerMille)
        setUnitId(request.unitId)

        // Adapter and request are set before setListener and any load, so even the earliest
        // callback can see both.
        bannerListener.adapter = this
        bannerListener.request = request

        banner = InMobiBanner(request.context, placementId)
        banner.setExtras(request.extrasOf())
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(bannerListener)

        val bannerSize = request.layoutParams()
        // The wrapper takes the requested size, and the banner is added with the same width and
        // height to fill it.
        val wrapped = FrameLayout(request.context)
        wrapped.layoutParams = bannerSize
        wrapped.addView(
            banner,
            FrameLayout.LayoutParams(bannerSize.width, bannerSize.height)
        )

        val bidResponse = request.markup()
        if (bidResponse != null) {
            setRevenuePrecision(1)
            banner.load(bidResponse.toByteArray())
        } else if(request is PreloadRequest) {
            setRevenuePrecision(1)
            banner.preloadManager.preload()
        } else {
            setRevenuePrecision(2)
            banner.load()
        }
    }

    override val statusText: String
        get() = "Not used"

    override fun loadAd(source: ContentSource, bidFloor: Double, payload: Int) {
        // Throws if the source is not a BannerRequest; the listener now reports to this new
        // request.
        bannerListener.request = source as BannerRequest
        Dispatcher.main.post(0, DeferredTask(banner, 0))
    }

    /**
     * Bid results are ignored by this adapter.
     */
    override fun onBidResult(status: Int, payload: Int, cpm: Double) {
    }
}
