/*
 * Routes InMobi banner callbacks to the pending BannerRequest and the current ad instance. request
 * is cleared once an outcome is delivered, so later duplicate outcomes are ignored. A successful
 * load replaces adapter with an AdViewWrapper, so later display, dismiss, click and impression
 * events reach that wrapper's listener. Load failures share the fetch-failure path.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.adapters.google.AdViewWrapper
import com.velvovik.mediation.core.AdInstance
import com.velvovik.mediation.core.BannerRequest
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerListener : BannerAdEventListener() {
    var request: BannerRequest? = null
    var adapter: AdInstance? = null

    override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
        // References are cleared only when applyFetchInfo returns true; otherwise they stay for
        // the following load callback.
        if (applyFetchInfo(info, adapter, request)) {
            request = null
            adapter = null
        }
    }

    override fun onAdFetchFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
        // The status is converted to an SdkError, and both references are dropped even when no
        // request was pending.
        request?.onFailed(status.toSdkError())

        request = null
        adapter = null
    }

    override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
        // A load success with no pending request is ignored.
        val request = request ?: return
        this.request = null

        val adapter = AdViewWrapper(banner)
        applyLoadedInfo(info, adapter, request)

        this.adapter = adapter
        request.onBannerLoaded(adapter)
    }

    override fun onAdDisplayed(banner: InMobiBanner) {
        // Events arriving before a load or after a failure have no adapter and are dropped.
        adapter?.listener?.onAdOpened(adapter ?: return)
    }

    override fun onAdDismissed(banner: InMobiBanner) {
        adapter?.listener?.onAdDismissed(adapter ?: return)
    }

    override fun onAdClicked(banner: InMobiBanner, map: Map<Any, Any>) {
        adapter?.listener?.onAdClicked(adapter ?: return)
    }

    override fun onAdImpression(
        banner: InMobiBanner
    ) {
        adapter?.listener?.onAdImpression(adapter ?: return)
    }

    override fun onAdLoadFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
        onAdFetchFailed(banner, status)
    }
}
