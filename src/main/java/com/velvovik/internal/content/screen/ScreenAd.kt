/*
 * Coordinates loading, showing and closing of full-screen ads on top of a content controller that
 * wraps a DefaultScreenAd request. Loaded ads become currentAd, or pendingAd while this instance
 * is on screen, and loadAd later replays that pending ad. Companion fields are shared by every
 * screen ad, so activeScreenAd and pendingTask track a single displayed instance across all of
 * them. Listener callbacks and analytics events go through TaskExecutor, and handleAdClosed clears
 * the display state before reloading.
 */
package com.velvovik.internal.content.screen

import adapi.AdFailure
import adapi.AdType
import android.app.Activity
import android.util.Log
import appads.AdsController
import appads.InterstitialCallback
import com.velvovik.adapters.exchange.rendering.loading.ActivityReference
import com.velvovik.adapters.inmobi.DeferredTask
import com.velvovik.internal.JsonBuilder
import com.velvovik.internal.content.AdContentController
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.services.AnalyticsService
import com.velvovik.internal.services.SdkServices
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AdRevenueTarget
import com.velvovik.mediation.core.PlaceholderAd
import ads.AdFormat
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.TaskExecutor
import com.jalvono.ftdunlim.MainActivity
import listeners.ListenerList
import networks.AdNetworks
import nodes.ListenerNode
import revenue.RevenueAdFormat
import tasks.IndexedTask
import tracking.RevenueEvent
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

internal abstract class ScreenAd(format: AdFormat, casId: String)
    : AdContentController<DefaultScreenAd>(DefaultScreenAd(format, casId)) {

    companion object {

        @JvmField
        var pendingTask: CancellableTask? = null
        /**
         * This is the instance whose ad is currently on screen, or null when none is shown. loadAd
         * refuses to load for it and isAdReady returns false for it.
         */
        @JvmField
        var activeScreenAd: ScreenAd? = null
        @JvmField
        val idCounter = AtomicLong(0)
    }

    @JvmField
    var loadTime = 0L
    /**
     * Holds an ad that finished loading while this instance was on screen. loadAd hands it back to
     * onAdLoaded instead of starting a new load.
     */
    @JvmField
    var pendingAd: AdRevenueTarget? = null
    @JvmField
    var eventQueue: ListenerList? = null
    @JvmField
    val eventListeners = ListenerList(22, false)
    @JvmField
    var autoMode = false
    @JvmField
    var primaryClass: Class<*>? = null
    @JvmField
    var secondaryClass: Class<*>? = null

    final override fun onImpression(impression: AdImpression) {
        // Revenue is reported only when the listener is an InterstitialCallback, its host activity
        // is present and the revenue precision is non-zero. Any exception raised while building or
        // delivering the event is ignored.
        val listener = adRequest.listener as? InterstitialCallback ?: return
        val holder = listener.owner.holder
        try {
            if ((holder.value as AdsController).host.activity != null && impression.revenuePrecision != 0) {
                // CPM is a price per thousand impressions, so a CPM of 2.5 gives 0.0025 for this
                // single impression.
                val revenue = impression.cpm / 1000.0
                val network = impression.unit.getNetworkName()
                val format = RevenueAdFormat.INTERSTITIAL
                val adUnit = impression.unitId
                val event = RevenueEvent()
                event.revenue = revenue
                event.currency = "USD"
                event.source = "CAS"
                event.network = network
                event.placement = "ws_i"
                event.format = format
                event.adUnit = adUnit
                ((holder.value as AdsController).host.activity as MainActivity).onAdRevenue(event)
            }
        } catch (_: Exception) {
        }
    }

    override fun resetAd(internal: Boolean) {
        // pendingTask lives in the companion, so resetting any screen ad cancels the task shared
        // by all of them.
        pendingTask?.cancel()
        pendingTask = null

        pendingLoad = null

        // The old ad is detached before its event task is posted, so later calls already see no
        // current ad while the main thread handles the old one.
        val oldAd = currentAd
        if (oldAd != null) {
            currentAd = null
            TaskExecutor.main.post(0, ScreenAdEventTask(this, oldAd, 1))
        }
        // A non-internal reset schedules a follow-up task only when no screen ad is on screen and
        // at least one listener is registered.
        if (!internal && activeScreenAd == null && (eventListeners.head as ListenerNode?) != null) {
            TaskExecutor.execute(ScreenAdTask(this, 1))
        }
    }

    final override fun onAdLoaded(request: AdRequestInfo, ad: AdRevenueTarget) {
        // While this instance is on screen, a new ad is parked in pendingAd rather than replacing
        // the ad being shown.
        if (activeScreenAd === this) {
            pendingAd = ad
            if (SdkServices.debugLogs) {
                val name = if (ad.getSourceId() == 32) ad.getSourceName() else AdNetworks.getName(ad.getSourceId())
                Log.println(Log.VERBOSE, "CAS.AI", "${getLogTag()} > $name: Saved as pending content during impression")
            }
            return
        }

        if (ad is PlaceholderAd) {
            applyAd(request, ad)
            return
        }

        val loadedAd = currentAd
        // A backfill ad with negative CPM never replaces a live ad with positive CPM. For example,
        // a new ad at -1 against a current ad at 3.2 keeps the current ad and re-applies it.
        if (loadedAd != null && ad.getCostPerMille() < 0 &&
            loadedAd.getCostPerMille() > 0) {

            if (SdkServices.debugLogs) {
                val name = if (ad.getSourceId() == 32) ad.getSourceName() else AdNetworks.getName(ad.getSourceId())
                Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()} > $name: Skip back fill ad as live ad is applied")
            }
            applyAd(request, loadedAd)
        } else {
            // Switching to a different ad first runs a non-internal reset, which cancels the
            // shared task and posts the release event for the previous ad.
            if (currentAd != ad) {
                resetAd(false)
                setCurrentAd(ad)
            }
            applyAd(request, ad)
        }
    }

    final override fun onAdReady(ad: AdRevenueTarget) {
        if (this === activeScreenAd) {
            val imp = impression
            // Only the displayed instance reacts. The ready event is posted to the main thread
            // after 100 ms and is skipped when the impression already carries flag 16.
            if (imp == null || !imp.hasFlag(16)) {
                TaskExecutor.main.post(100, ScreenAdEventTask(this, ad, 0))
                return
            }
        }
    }

    final override fun onAdReadyToShow(ad: AdRevenueTarget) {
        val queue = eventQueue ?: return
        when (this) {
            is InterstitialAd -> AdType.Interstitial
            is RewardedAd -> AdType.Rewarded
            else -> return
        }
        // Every queued listener fails the event cast; the failure is logged.
        var node = queue.head as ListenerNode?
        while (node != null) {
            node = node.next as ListenerNode?
            try {
                throw ClassCastException()
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }

    override fun onAdFailedToLoad(error: AdFailure) {
        val queue = eventQueue ?: return
        var node = queue.head as ListenerNode? ?: return
        when (this) {
            is InterstitialAd -> AdType.Interstitial
            is RewardedAd -> AdType.Rewarded
            else -> return
        }
        // Every queued listener fails the event cast; the failure is logged.
        var current: ListenerNode? = node
        while (current != null) {
            current = current.next as ListenerNode?
            try {
                throw ClassCastException()
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }

    final override fun onAdShown(ad: AdRevenueTarget) {
        // Shown events are ignored for any instance other than the displayed one, and when there
        // is no impression.
        if (this !== activeScreenAd) return
        val screenImpression = impression ?: return

        pendingTask?.cancel()
        pendingTask = null

        if (screenImpression.hasFlag(1)) return
        val data = screenImpression.flags
        // Impression details are copied from the ad only while flag bit 2 is clear, so an
        // impression already carrying that bit keeps its existing values.
        if ((data and 2) != 2) {
            screenImpression.unitId = ad.getUnitId()
            screenImpression.creativeId = ad.getCreativeId()
            screenImpression.revenuePrecision = ad.getRevenuePrecision()

            screenImpression.fillAdInfo(ad)
            screenImpression.bindAd(ad)
        }

        if (SdkServices.debugLogs) {
            val name = if (ad.getSourceId() == 32) ad.getSourceName() else AdNetworks.getName(ad.getSourceId())
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()} > $name: Shown creative ${ad.getCreativeId()} ")
        }
        // When the unit's irld_on_show setting equals 1, the next load is requested as soon as
        // this ad is shown.
        if (screenImpression.unit.getSettings().getInt(0, "irld_on_show") == 1) {
            screenImpression.requestReload(ad, this)
        }
        val owner = adRequest

        // Both the main-thread notification and the show analytics event require an attached
        // listener.
        if (owner.listener != null) {
            TaskExecutor.main.post(0, IndexedTask(29, this, screenImpression))

            val task = (screenImpression.serviceComponents.d as AnalyticsService).newEvent(9)
            if (task != null) {
                task.setRequestId(screenImpression.requestId)
                val params = task.params as JsonBuilder
                params.name("show_mode")
                params.valueString(if (autoMode) "A" else "M")
                task.putAd(ad, null)
                TaskExecutor.execute(task)
            }
        }
    }

    final override fun loadAd(loadMode: Int) {
        // A load requested while this instance is displayed fails at once. It can only proceed
        // after handleAdClosed clears activeScreenAd.
        if (activeScreenAd === this) {
            Log.println(Log.WARN, "CAS.AI", "${getLogTag()}: Ad load requested, but a screen ad is still being displayed. Please wait for the screen ad to be dismissed before loading a new one.")
            notifyFailed(AdFailure(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }

        val readyAd = currentAd
        if (readyAd != null && !readyAd.isExpired()) {
            if (SdkServices.debugLogs) {
                Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: Ad load requested, but an ad is already ready to be shown.")
            }
            onAdReadyToShow(readyAd)
            return
        }

        val pending = pendingAd
        // An ad saved during the previous display is used only once: pendingAd is cleared before
        // the ad is replayed through onAdLoaded.
        if (pending != null) {
            pendingAd = null
            if (SdkServices.debugLogs) {
                val name = if (pending.getSourceId() == 32) pending.getSourceName() else AdNetworks.getName(pending.getSourceId())
                Log.println(Log.VERBOSE, "CAS.AI", "${getLogTag()} > $name: Restore as pending content")
            }
            onAdLoaded(adRequest, pending)
            return
        }

        val waitTime = getRemainingLoadTime()
        this.loadMode = loadMode

        // Loads go ahead only when at most one minute of wait remains. For a wait of 180000 ms, a
        // retry is scheduled after 120000 ms; without retries, the log reports 2 minutes and the
        // load fails with code 11.
        if (waitTime > 60000) {

            if (retryEnabled) {
                scheduleRetry(waitTime - 60000)
            } else {
                if (SdkServices.debugLogs) {
                    Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: " + "Load ad will be available in " +
                            (waitTime - 60000) / 60000 + " minutes")
                }
                notifyFailed(AdFailure(11, null))
            }
            return
        }
        if (SdkServices.debugLogs) {
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: " + "Load ad instance [Mode $loadMode]")
        }
        TaskExecutor.execute(DeferredTask(this, 9))
    }

    fun isAdReady(): Boolean {
        // An ad counts as ready when it is not on screen, holds an unexpired ad and has no
        // remaining load wait, meaning getRemainingLoadTime is below 1.
        return activeScreenAd !== this && run {
            val ad = currentAd
            ad != null && !ad.isExpired() && getRemainingLoadTime() < 1
        }
    }

    fun showAd(activity: Activity?, asFullscreenLoader: Boolean) {
        val provider = SdkServices.activityProvider
        // A null activity keeps the previously stored reference. A new activity is held only
        // weakly, so this reference does not keep it alive.
        if (activity != null) {
            (provider.reference as ActivityReference).activity = WeakReference(activity)
        }
        autoMode = asFullscreenLoader
        TaskExecutor.main.post(0, ScreenAdTask(this, 0))
    }

    open fun handleAdClosed(ad: AdRevenueTarget) {
        val controller = adRequest
        // Closing pauses the shared load throttle for 10 seconds from now.
        SdkServices.loadThrottle.pausedUntil = System.currentTimeMillis() + 10000L
        // activeScreenAd must be cleared before resetAd and loadAd run. Otherwise the reset could
        // not schedule its follow-up task and the reload would be rejected as still displaying.
        activeScreenAd = null
        if (SdkServices.debugLogs) {
            val name = if (ad.getSourceId() == 32) ad.getSourceName() else AdNetworks.getName(ad.getSourceId())
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()} > $name: Closed")
        }
        resetAd(false)
        try {
            controller.listener?.onClosed()
        } catch (it: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", getLogTag() + ": On Ad Dismissed: $it")
        }
        // The listener is dropped after its callback, so later events for this request reach no
        // listener until a new one is set.
        controller.listener = null
        if (retryEnabled) {
            loadAd(1)
        }
    }

    fun handleShowFailure(ad: AdRevenueTarget?, error: AdFailure) {
        val controller = adRequest

        val name = when {
            ad == null -> "null"
            ad.getSourceId() == 32 -> ad.getSourceName()
            else -> AdNetworks.getName(ad.getSourceId())
        }
        Log.println(Log.ERROR, "CAS.AI", "${getLogTag()} > $name: Show Failed: $error")
        try {
            controller.listener?.onShowFailed(error.toAdError())
        } catch (it: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", getLogTag() + ": On Ad Failed To Show: $it")
        }
        controller.listener = null

        // Failure analytics are sent only when an adapter exists for this casId and supplies a new
        // event. The event records the error code, the show mode and, when known, the ad.
        val service = SdkServices.findAdapter(controller.casId)?.components?.d as AnalyticsService?
        val task = service?.newEvent(8) ?: return

        val params = task.params as JsonBuilder
        task.setRequestId(controller.requestId)
        params.name("error_code")
        params.valueInt(error.code)
        params.name("show_mode")
        params.valueString(if (autoMode) "A" else "M")

        if (ad != null) {
            task.putAd(ad, null)
        }
        TaskExecutor.execute(task)
    }
}
