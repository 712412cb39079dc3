/*
 * Runs one of several routines, chosen by caseIndex, on three untyped values captured at
 * construction, casting each value to the type that routine needs. The secondary constructor
 * always selects case 0; it stores the EventRecord as extra and discards the ScheduleCallback. A
 * value of the wrong type for the chosen case fails with ClassCastException only when run()
 * executes. Cases 0 to 9 hold inline logic for event persistence, the playback queue, emoji font
 * loading, ad view setup, signal collection, ad loading and SDK configuration. The remaining cases
 * only forward the three cast values to static methods of other classes.
 */
package sdk.dispatch

import events.EventRecord
import events.PersistedEvent

import persistence.LogStore

import playback.PlaybackHost
import playback.PlayerCore
import playback.TimelinePeriod

import analytics.PlaybackAnalytics

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.emoji2.text.o_2

import functions.Action
import functions.ResultCallback

import tracking.AdCallback

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.core.k_2
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.A2_2
import com.inmobi.media.Ab
import com.inmobi.media.Bf
import com.inmobi.media.D8_2
import com.inmobi.media.Fa
import com.inmobi.media.J8_2
import com.inmobi.media.Pd
import com.inmobi.media.S0_2
import com.inmobi.media.Td
import com.inmobi.media.a7_2
import com.inmobi.media.ec
import com.inmobi.media.l2_2
import com.inmobi.media.m6
import com.inmobi.media.pf
import com.inmobi.media.r2_2
import com.inmobi.media.v6_2
import com.inmobi.media.we
import com.inmobi.media.za
import com.inmobi.media.ze
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.ironsource.E9
import com.ironsource.Kb
import com.ironsource.La
import com.ironsource.Q1_2
import com.ironsource.Sd
import com.ironsource.X2_2
import com.ironsource.ab
import com.ironsource.i5_2
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor

import org.json.JSONObject

import mediasource.MediaPeriodKey
import mediasource.TrackSelectionInfo

import app.collections.FrozenList
import app.collections.FrozenListBuilder

import callbacks.ScheduleCallback
import delivery.TransportRequest
import prefs.PrefStoreFactory
import startup.EmojiInitializer
import fonts.CustomFontHelper
import loading.RequestFactory
import ads.manager.AdRequestConfig
import requests.RequestExecutor
import errors.SdkError
import config.ConfigHolder
import setup.ConfigEntry
import storage.StorageInfo

/**
 * Runnable that runs one of several tasks, selected by [caseIndex], on the three captured values.
 */
class DispatchTask(
    @JvmField val owner: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val caseIndex: Int
) : Runnable {

    /**
     * Passes backendCheck through as extra with caseIndex 0; the ScheduleCallback argument is
     * never stored.
     */
    constructor(owner: EventScheduler?, payload: PersistedEvent?, unused: ScheduleCallback?, backendCheck: EventRecord?)
        : this(owner, payload, backendCheck, 0)

    override fun run() {
        when (caseIndex) {
            0 -> {
                // Hands the event to its backend and persists the decorated result
                val t = owner as EventScheduler
                val event = payload as PersistedEvent
                val backendCheck = extra as EventRecord
                // Inside run, warning resolves against EventScheduler.LOGGER, so every message in
                // this case goes to that logger.
                EventScheduler.LOGGER.run {
                    try {
                        // The backend is looked up by the event's backendName; an unregistered
                        // name only logs a warning and nothing is persisted.
                        val handler = t.backendRegistry.get(event.backendName)
                        if (handler == null) {
                            val msg = "Transport backend '${event.backendName}' is not registered"
                            warning(msg)
                            // The error is built but not delivered to any callback
                            IllegalArgumentException(msg)
                        } else {
                            // The decorated result, the scheduler and the event are wrapped with
                            // kind 0 and run inside the store's critical section.
                            val result = (handler as TransportRequest).decorate(backendCheck)
                            (t.guard as LogStore).runCriticalSection(ResultKind(t, event, result, 0))
                        }
                    } catch (e: Exception) {
                        // Any Exception from the lookup, decorate or the critical section is
                        // logged here and swallowed, so run() still returns normally; a null
                        // message prints as "null".
                        warning("Error scheduling event ${e.message}")
                    }
                }
            }
            1 -> {
                // Updates the media period queue of the tracker
                val host = owner as PlaybackHost
                val queueBuilder = payload as FrozenListBuilder
                val tracker = extra as MediaPeriodKey?
                val analytics = host.analytics
                // The builder is built once, and the same list supplies both the stored copy and
                // the first element.
                val options = queueBuilder.build()
                val queueTracker = analytics.queueTracker
                val player = analytics.player
                // Throws NullPointerException before the queue is touched if the analytics has no
                // player.
                Objects.requireNonNull(player)
                queueTracker.mediaPeriodQueue = FrozenList.copyOf(options)
                // With an empty list, only the queue is replaced; the playing and reading periods
                // keep their earlier values.
                if (options.isNotEmpty()) {
                    queueTracker.playingPeriod = options[0] as MediaPeriodKey
                    // The tracker must be non-null whenever the list is non-empty; otherwise this
                    // throws after the queue and playing period have already been set.
                    queueTracker.readingPeriod = Objects.requireNonNull(tracker)
                }
                // The current player period is computed only when none is set, so an existing
                // value survives queue updates.
                if ((queueTracker.currentPlayerPeriod as MediaPeriodKey?) == null) {
                    queueTracker.currentPlayerPeriod = AdCallback.findCurrentPlayerPeriod(
                        player,
                        queueTracker.mediaPeriodQueue as FrozenList?,
                        queueTracker.playingPeriod as MediaPeriodKey?,
                        queueTracker.period as TimelinePeriod?
                    )
                }
                // Timelines are refreshed from the player's current timeline on every run, whether
                // or not the list was empty.
                queueTracker.updateTimelines(player.currentTimeline)
            }
            2 -> {
                val prefStore = owner as PrefStoreFactory
                // The pair's first and second values are passed separately, followed by the
                // TrackSelectionInfo, to the media load handler of the core's analytics.
                val args = payload as Pair<Int, MediaPeriodKey>
                val cb = extra as TrackSelectionInfo
                val core = prefStore.target as PlayerCore
                (core.analytics as PlaybackAnalytics).onMediaLoadEvent(args.first, args.second, cb)
            }
            3 -> {
                // Loads the emoji font on the given executor
                val cb = owner as EmojiInitializer
                val req = payload as RequestFactory
                val exec = extra as ThreadPoolExecutor
                try {
                    val config = CustomFontHelper.createConfig(cb.context)
                    // A missing font config is thrown so that it reaches the same catch block as
                    // any other failure.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val mapTask = config.a as o_2
                    // The executor is assigned while holding that object's monitor, so the
                    // assignment cannot interleave with other code synchronized on it.
                    synchronized(mapTask.e) {
                        mapTask.g = exec
                    }
                    config.a.a(androidx.emoji2.text.j(req, exec))
                } catch (throwable: Throwable) {
                    // Every Throwable, including the missing-provider case, is reported to the
                    // request, and the executor is shut down so that it accepts no further tasks.
                    req.onFailed(throwable)
                    exec.shutdown()
                }
            }
            4 -> {
                // Adds the primary view and applies its aspect ratio
                val adRenderer = owner as com.velvovik.adapters.inmobi.d_2
                val ctx = payload as Context
                val container = extra as FrameLayout
                // The container's current width is passed as the width the view should fit.
                val primaryView = adRenderer.B.getPrimaryViewOfWidth(ctx, null, container, container.getWidth())
                if (primaryView != null) {
                    container.addView(primaryView)
                    val layoutParams = primaryView.getLayoutParams()
                    // After addView, a FrameLayout child without its own params gets MATCH_PARENT
                    // (-1), so only a positive height sets a ratio; for example, 640 by 360 gives
                    // about 1.78, and division by zero cannot occur.
                    if (layoutParams.height > 0) {
                        adRenderer.setMediaContentAspectRatio(
                            layoutParams.width.toFloat() / layoutParams.height.toFloat()
                        )
                    }
                }
            }
            5 -> {
                // Collects bidding signals
                val contentAd = owner as com.velvovik.internal.content.f_2
                val renderer = payload as k_2
                contentAd.l0(extra as com.velvovik.internal.bidding.f_2)
                // Records the start time in milliseconds before signals are requested.
                contentAd.f = System.currentTimeMillis()
                if (com.velvovik.internal.services.h_2.p) {
                    // Priority 3 is Log.DEBUG; the label reads "UI" or "BG" depending on the
                    // a_2.a() check, and nothing is logged unless h_2.p is set.
                    Log.println(
                        3, "CAS.AI",
                        "${contentAd.logTag}: Collect signals [${contentAd.n}; ${if (com.velvovik.sdk.base.a_2.a()) "UI" else "BG"}]"
                    )
                }
                try {
                    renderer.collectSignals(contentAd)
                    // The follow-up calls run only if collectSignals left a value in
                    // contentAd.k.a.
                    val collected = contentAd.k.a?.get() as com.velvovik.internal.bidding.f_2?
                    if (collected != null) {
                        contentAd.v()
                        com.velvovik.sdk.base.a_2.a.a(3000, contentAd)
                    }
                } catch (e: ActivityNotFoundException) {
                    contentAd.F(SdkError(0, "Required context (Activity) not found"))
                } catch (th: Throwable) {
                    contentAd.F(com.velvovik.internal.content.g_2("Collect signals exception", th))
                }
            }
            6 -> {
                val adController = owner as com.velvovik.internal.content.p_2
                val agent = payload as k_2
                val contentAd = extra as com.velvovik.internal.content.f_2
                // The adapter is assigned to the controller before the controller is handed to the
                // content ad, so the later calls see it.
                adController.P(agent as MainAdAdapter)
                contentAd.m0(adController)
                contentAd.i0()
            }
            7 -> {
                val adContentBase = owner as com.velvovik.internal.content.f_2
                val adLoader = payload as RequestExecutor
                val controller = extra as com.velvovik.internal.content.p_2
                // The controller is submitted along with a value that h_2.k derives from the
                // content's d field.
                adLoader.submit(controller, com.velvovik.internal.services.h_2.k(adContentBase.d))
            }
            8 -> {
                // Handles a show failure of the active screen ad
                val adController = owner as com.velvovik.internal.content.p_2
                val mediationResult = payload as com.velvovik.mediation.core.a_2
                val sdkError = extra as SdkError
                // Throws ClassCastException if the controller is not a screen ad.
                val screenAd = adController as com.velvovik.internal.content.screen.f_2
                // Acts only while this ad is still the one held in the static slot; a failure
                // reported for an ad that was already replaced is ignored.
                if (screenAd === com.velvovik.internal.content.screen.f_2.t) {
                    // The slot is cleared first, so a second failure report for the same ad finds
                    // no match and does nothing.
                    com.velvovik.internal.content.screen.f_2.t = null
                    screenAd.W(false)
                    screenAd.Y(mediationResult, sdkError)
                    if (screenAd.j) {
                        screenAd.v(1)
                    }
                }
            }
            9 -> {
                // Applies the stored settings and initializes the ad manager
                val configHolder = owner as ConfigHolder
                val entry = payload as ConfigEntry
                val context = extra as Context
                val services = com.velvovik.internal.services.h_2.b
                // The id must be a non-null String, because the !! below throws
                // NullPointerException for null.
                val testDeviceId = entry.id as String?
                val sdkSettings = configHolder.settings as HashMap<String, Any>
                if (sdkSettings.isNotEmpty()) {
                    // Every stored setting is copied into the shared map, replacing any existing
                    // values under the same keys.
                    sdkSettings.entries.forEach { (key, value) -> com.velvovik.internal.services.h_2.z[key] = value }
                }
                // Runs after the copy, so it sees the merged settings.
                com.velvovik.internal.services.h_2.V(context)
                val newInfo = com.velvovik.internal.services.h_2.d.f as StorageInfo?
                if (newInfo != null) {
                    val oldInfo = configHolder.storageInfo as StorageInfo?
                    if (oldInfo != null) {
                        // Listener, activity and label carry over only when the old value is
                        // non-null, while state is always copied, even when it is null.
                        oldInfo.listener?.let { newInfo.listener = it }
                        oldInfo.activity?.let { newInfo.activity = it }
                        oldInfo.label?.let { newInfo.label = it }
                        newInfo.state = oldInfo.state
                    }
                }
                // The flag is true only for the exact id "demo".
                services.P(testDeviceId!! == "demo")
                val adapter = com.velvovik.internal.services.h_2.e(testDeviceId)
                adapter.f = entry
                (configHolder.requestConfig as AdRequestConfig?)?.let { requestConfig ->
                    if (adapter.j_3 == null) {
                        // The list is created on first use; when no request config is held,
                        // nothing is appended.
                        adapter.j_3 = ArrayList()
                    }
                    adapter.j_3?.add(requestConfig)
                }
                // Y() runs only if f0 returns non-null for this id.
                adapter.`getConfig$com_velvovik_sdk_android_release`().f0(testDeviceId, null)?.Y()
            }
            10 -> {
                // From here on, each case only casts the three values to the parameter types of a
                // static method and passes them in order.
                A2_2.a(owner as A2_2, payload as ViewGroup, extra as Bf)
            }
            11 -> {
                Ab.a(owner as Ab, payload as a7_2, extra as JSONObject)
            }
            12 -> {
                D8_2.a(owner as D8_2, payload as J8_2, extra as ViewGroup)
            }
            13 -> {
                // The owner is passed as the first argument and the Fa instance as the second,
                // which is the reverse of most cases here.
                Fa.a(owner as ResultCallback, payload as Fa, extra as za)
            }
            14 -> {
                // In this case the owner is a String key and the payload is a map.
                Pd.c(owner as String, payload as Map<String, Any>, extra as Td)
            }
            15 -> {
                S0_2.a(owner as S0_2, payload as Action, extra as ResultCallback)
            }
            16 -> {
                m6.a(owner as m6, payload as ec, extra as Context)
            }
            17 -> {
                pf.a(owner as AdConfig.WebAssetCacheConfig, payload as pf, extra as Context)
            }
            18 -> {
                r2_2.a(owner as l2_2, payload as r2_2, extra as Handler)
            }
            19 -> {
                v6_2.a(owner as ec, payload as v6_2, extra as String)
            }
            20 -> {
                we.a(owner as S0_2, payload as we, extra as InMobiAdRequestStatus)
            }
            21 -> {
                // The extra value must be a java.lang.Error and not an Exception.
                ze.b(owner as InMobiUnifiedIdInterface, payload as JSONObject, extra as Error)
            }
            22 -> {
                E9.d(owner as InitRequest, payload as Context, extra as InitListener)
            }
            23 -> {
                Kb.P(owner as Kb, payload as AdapterNativeAdData, extra as AdapterNativeAdViewBinder)
            }
            24 -> {
                La.g(owner as Activity, payload as La, extra as String)
            }
            25 -> {
                La.l(owner as La, payload as LevelPlayAdError, extra as LevelPlayAdInfo)
            }
            26 -> {
                Q1_2.c.b(owner as Q1_2, payload as String, extra as Q1_2.d_2)
            }
            27 -> {
                X2_2.a.b(owner as X2_2, payload as View, extra as View)
            }
            28 -> {
                ab.d(owner as Context, payload as LevelPlayInitRequest, extra as LevelPlayInitListener)
            }
            else -> {
                // This branch catches every index other than 0 to 28, including negative values,
                // so any out-of-range caseIndex runs this call.
                ab.a.c(owner as LevelPlayInitListener, payload as i5_2, extra as Sd)
            }
        }
    }
}
