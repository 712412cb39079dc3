/*
 * Holds a target object and an integer id, and when run performs the single action that id
 * selects. Each id casts the target to one fixed type, so a mismatched pairing throws
 * ClassCastException inside run. Instances are posted to the main dispatcher, as
 * InMobiBannerAdapter does with id 0 to start a preloaded banner load. Ids 5 and 8 turn exceptions
 * into ContentException failures on the owning request. Id 10 runs an adapter's pending init
 * listeners, swallowing each listener's exceptions.
 */
package com.velvovik.adapters.inmobi

import android.app.Application
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.p_2
import com.velvovik.adapters.mintegral.MintegralBannerAdapter
import com.velvovik.internal.bidding.BiddingTask
import com.velvovik.internal.content.AdContentController
import com.velvovik.internal.content.ContentException
import com.velvovik.internal.content.ContentSource
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdInfo
import com.velvovik.internal.services.InternalServices
import com.velvovik.sdk.nativead.NativeAdView
import com.inmobi.ads.InMobiAudio
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.media.A0_2
import com.inmobi.media.A7_2
import com.inmobi.media.B0_2
import com.inmobi.media.E1_2
import com.inmobi.media.F_2
import com.inmobi.media.G1_2
import com.inmobi.media.I_2
import com.inmobi.media.J4_2
import com.inmobi.media.O4_2
import com.inmobi.media.Oe
import com.inmobi.media.W9
import com.inmobi.media.Y1_2
import com.inmobi.media.Y3_2
import com.inmobi.media.Ya
import com.inmobi.media.c1_2
import com.inmobi.media.d0_2
import com.inmobi.media.e3_2
import com.inmobi.media.ic
import com.inmobi.media.j5_2
import com.mbridge.msdk.out.MBBannerView
import com.vungle.ads.VungleBannerView
import common.AdConfig
import config.ConfigSingleton
import integration.PartnerRegistry
import org.json.JSONObject
import partners.Partner
import storage.StorageInfo

internal class DeferredTask(val target: Any, val taskId: Int) : Runnable {

    /**
     * A StorageInfo target always maps to id 6.
     */
    constructor(info: StorageInfo) : this(info, 6)

    override fun run() {
        when (taskId) {
            0 -> (target as InMobiBanner).preloadManager.load()
            1 -> (target as InMobiInterstitial).preloadManager.load()
            2 -> (target as MBBannerView).release()
            3 -> {
                // Clears the holder, then removes the view and adds it back to the same parent; a
                // view with no parent is left alone.
                val bannerView = target as MintegralBannerAdapter
                bannerView.bannerHolder = null
                bannerView.adView?.let {
                    // Re-attach the view to its parent
                    val parent = it.parent as? ViewGroup
                    if (parent != null) {
                        parent.removeView(it)
                        parent.addView(it)
                    }
                }
            }
            4 -> (target as VungleBannerView).finishAd()
            5 -> {
                val task = target as BiddingTask
                try {
                    // Any throwable from fetchBid becomes a ContentException on the task's
                    // request, so it does not escape run.
                    task.fetchBid(task.bidRequest)
                } catch (e: Throwable) {
                    task.request.onFailed(ContentException("Fetch bid failed", e))
                }
            }
            6 -> InternalServices.storage.update(target as StorageInfo, false, true)
            7 -> (target as NativeAdView).setSelected(true)
            8 -> {
                val source = target as ContentSource
                try {
                    // Same pattern as id 5: load errors are delivered to the source's own failure
                    // path.
                    source.loadSourceAd()
                } catch (e: Throwable) {
                    source.onFailed(ContentException("Load source ad failed", e))
                }
            }
            9 -> {
                val controller = target as AdContentController
                // Re-applies the controller's existing source info.
                controller.applyInfo(controller.info.source)
            }

            10 -> {
                // Only runs when init listeners are still pending. A missing adConfig falls back
                // to a ConfigSingleton built from the adapter's settings.
                val adapter = target as MainAdAdapter
                val listeners = adapter.initListeners
                if (listeners != null) {
                    val initError = adapter.initError
                    val adConfig: AdConfig = adapter.adConfig ?: ConfigSingleton(adapter.config.settings)
                    val infoId = (adapter.manager.info as MainAdInfo).id
                    val privacy = InternalServices.privacy
                    // Privacy is refreshed only when its status is not 1, the storage level is at
                    // most 3, and the regulation is not "ccpa".
                    if (privacy.status != 1 && InternalServices.storage.level <= 3 &&
                        privacy.regulation != "ccpa"
                    ) {
                        privacy.refresh()
                    }
                    for (listener in listeners) {
                        try {
                            val partner = Partner.CAS
                            val controller = listener.controller
                            // On success each controller gets the config, is optionally registered
                            // with the CAS partner (also added to the owner's registry), and is
                            // optionally enabled and started.
                            if (initError == null) {
                                controller.config = adConfig
                                if (listener.registerOnInit) {
                                    (controller.owner.state as PartnerRegistry).partners.add(partner)
                                    controller.register(partner)
                                }
                                if (listener.enableOnInit) {
                                    controller.enable(partner)
                                    controller.start(partner)
                                }
                            } else {
                                try {
                                    // On init error only a retry is attempted, and its exceptions
                                    // are dropped so the remaining listeners still run.
                                    if (controller.needsRetry()) {
                                        controller.retry()
                                    }
                                } catch (e: Exception) {
                                    // Ignored
                                }
                            }
                        } catch (e: Throwable) {
                            // Priority 6 is Log.ERROR. A failing listener is logged and the loop
                            // continues with the next one.
                            Log.println(6, "CAS.AI", adapter.logTag + ": Init listener" + p_2.l(": ", e))
                        }
                    }
                    // Listeners are cleared only after a successful init, so after an error the
                    // same listeners run again the next time id 10 is posted.
                    if (initError == null) {
                        adapter.initListeners = null
                    }
                }
            }

            11 -> InternalServices.initApp(target as Application)

            // Ids 12 through 28 each pass the target to a static method of the InMobi library; any
            // other id, including negative ones, falls to the last branch.
            12 -> InMobiAudio.a(target as InMobiAudio)
            13 -> A0_2.a(target as B0_2)
            14 -> A7_2.a(target as A7_2)
            15 -> E1_2.a(target as E1_2)
            16 -> F_2.a(target as I_2)
            17 -> G1_2.a(target as G1_2)
            18 -> J4_2.a(target as J4_2)
            19 -> O4_2.a(target as O4_2)
            20 -> Oe.a(target as Oe)
            21 -> W9.a(target as W9)
            22 -> Y1_2.a(target as Y1_2)
            23 -> Ya.b(target as JSONObject)
            24 -> com.inmobi.media.b_2.b(target as com.inmobi.media.b_2)
            25 -> c1_2.a(target as c1_2)
            26 -> d0_2.a(target as d0_2)
            27 -> e3_2.a(target as e3_2)
            28 -> ic.a(target as ic)
            else -> j5_2.a(target as Y3_2)
        }
    }
}
