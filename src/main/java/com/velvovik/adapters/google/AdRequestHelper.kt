/*
 * Turns a mediation request into a Google Mobile Ads AdRequest, converts load errors into SdkError
 * values, and routes revenue and impression events to an ad instance's listener. The loaders call
 * buildRequest before each load and mapLoadError on failure. The full-screen listener calls
 * applyRevenue on paid events and reportImpression on impressions. reportImpression either reports
 * revenue at once or defers it through the main-thread handler, and applyRevenue ends by notifying
 * the listener when one is set.
 */
package com.velvovik.adapters.google

import adapi.SdkError
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.p_2
import com.velvovik.adapters.google.core.BridgeAdHelper
import com.velvovik.adapters.google.core.BridgeCallback
import com.velvovik.adapters.google.core.BridgeLoadState
import com.velvovik.adapters.google.core.CASBridge
import com.velvovik.adapters.google.wrapper.MediationAdBridge
import com.velvovik.internal.services.LogSettings
import com.velvovik.mediation.core.AdInstance
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AdRevenueTarget
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.sdk.base.TaskDispatcher
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference
import textutils.StringUtils

object AdRequestHelper {

    /**
     * When bridgeCallback is given and the network name starts with Core, the callback receives a
     * new BridgeLoadState while the request is built, so the state is stored before the caller
     * starts the load.
     */
    fun buildRequest(request: AdRequestInfo, bridgeCallback: BridgeCallback?): AdRequest {
        val builder = AdRequest.Builder()
        val extra = Bundle(6)
        val adm = request.adMarkup()
        // Markup and banner-size extras are added only when there is no bridge callback or the
        // request carries markup, so a bridged request without markup skips them.
        if (bridgeCallback == null || adm != null) {
            request.param("query_info_type")?.let { type ->
                extra.putString("query_info_type", type)
            }
            if (request.format.isBanner() && request is BannerRequest) {
                val size = request.bannerSize()
                // For example, an adaptive size of 320 by 50 adds adaptive_banner_w 320 and
                // adaptive_banner_h 50, while a size that is neither adaptive nor inline adds no
                // size extras.
                if (size.isAdaptive()) {
                    extra.putInt("adaptive_banner_w", size.width)
                    extra.putInt("adaptive_banner_h", size.height)
                } else if (size.isInline()) {
                    extra.putInt("inlined_adaptive_banner_w", size.width)
                    extra.putInt("inlined_adaptive_banner_h", size.height)
                }
            }

            // An empty markup string is treated like none, and no ad string is set.
            if (adm != null && adm.isNotEmpty()) {
                builder.setAdString(adm)
            }
        }
        request.param("gad_request_agent")?.let { agent ->
            builder.setRequestAgent(agent)
        }
        request.param("placement_req_id")?.let { id ->
            extra.putString("placement_req_id", id)
        }

        // Comparing to false and to true means a null consent or do-not-sell answer adds neither
        // flag.
        if (request.privacy.hasConsent(0) == false) {
            extra.putString("npa", "1")
        }

        if (request.privacy.isDoNotSell() == true) {
            extra.putInt("rdp", 1)
        }

        // The AdMob extras bundle is attached only when at least one key was put, so a request
        // with no extras carries no bundle.
        if (extra.size() > 0) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extra)
        }

        // The Core path hands the state to CASBridge as a serializable extra under cas_core and
        // sets no HTTP timeout, while every other request gets a 15000 ms timeout.
        if (StringUtils.startsWith(request.networkName(), "Core", false) && bridgeCallback != null) {

            val core = BridgeLoadState(
                request.format,
                if (request.format.isBanner()) request.asBanner().bannerSize() else null
            )
            bridgeCallback.setBridge(core)

            val coreExtras = Bundle()
            coreExtras.putSerializable("cas_core", core)

            builder.addNetworkExtrasBundle(CASBridge::class.java, coreExtras)

        } else {
            builder.setHttpTimeoutMillis(15000)
        }

        return builder.build()
    }

    /**
     * A cause in the com.velvovik domain takes precedence: its code 3 is NO_FILL, 9 is
     * NO_CONNECTION, and other codes keep the outer code and message. Without such a cause, 1, 8,
     * 10 and 11 collapse to code 10, 2 is NO_CONNECTION, 3 and 9 are NO_FILL, and everything else
     * is code 0.
     */
    fun mapLoadError(error: LoadAdError): SdkError {
        val cause = error.cause
        if (cause != null && cause.domain == "com.velvovik") {
            return when (cause.code) {
                3 -> {
                    SdkError.NO_FILL
                }
                9 -> {
                    SdkError.NO_CONNECTION
                }
                else -> SdkError(error.code, error.message)
            }
        }

        return when (error.code) {
            1, 8, 10, 11 -> SdkError(10, error.message)
            2 -> SdkError.NO_CONNECTION
            3, 9 -> SdkError.NO_FILL
            else -> SdkError(0, error.message)
        }
    }

    /**
     * A bridge takes precedence: its precision, CPM and creative id are copied and value is
     * ignored. Otherwise value must be in USD with a known precision, where ESTIMATED maps to 3
     * and PRECISE to 1. Any other value is logged and leaves the target unchanged.
     */
    fun applyRevenue(info: AdRevenueTarget, value: AdValue?, bridge: MediationAdBridge?) {
        if (bridge != null) {
            val bridgeValue = bridge.ad
            info.revenuePrecision = bridgeValue.revenuePrecision
            info.costPerMille = bridgeValue.costPerMille
            info.creativeId = bridgeValue.creativeId
        } else if (value != null) {
            val valuePrecision = when (value.precisionType) {
                AdValue.PrecisionType.ESTIMATED -> 3
                AdValue.PrecisionType.PRECISE -> 1
                else -> 0
            }
            if (value.currencyCode != "USD" || valuePrecision == 0) {
                info.listener?.let { listener ->
                    p_2.s(
                        StringBuilder().append(listener.logTag).append(": ")
                            .append("Invalid Ad value " + value.currencyCode + " precision code " + valuePrecision),
                        "",
                        5,
                        "CAS.AI"
                    )
                }
            } else {
                info.revenuePrecision = valuePrecision
                // Micros for one impression divided by 1000 give the per-thousand figure, so 2500
                // micros becomes 2.5.
                info.costPerMille = value.valueMicros / 1000.0 // Micro unit
                if (LogSettings.isDebugMode()) {
                    val listener = info.listener
                    if (listener != null && LogSettings.verboseLogs) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            listener.logTag + ": (D) Refresh revenue " + value.valueMicros
                        )
                    }
                }
            }
        } else {
            info.listener?.let { listener ->
                Log.println(
                    Log.WARN,
                    "CAS.AI",
                    listener.logTag + ": Invalid internal logic: Ad value cannot be null"
                )
            }
        }
        // The listener is notified on every path, including the invalid and null cases where no
        // revenue fields were written.
        info.listener?.onAdRevenuePaid(info)
    }

    fun reportImpression(info: AdInstance, bridgeAd: MediationAdBridge?) {
        if (LogSettings.isDebugMode()) {
            val listener = info.listener
            if (listener != null && LogSettings.verboseLogs) {
                Log.println(Log.VERBOSE, "CAS.AI", listener.logTag + ": (D) Raw Impression")
            }
        }

        // Revenue is reported at once when precision 1 is already stored or a bridge ad supplies
        // the values. Otherwise, if a listener is present, ImpressionTask is posted to the main
        // thread after BridgeAdHelper.timeoutMs.
        if (info.revenuePrecision == 1 || bridgeAd != null) {
            applyRevenue(info, null, bridgeAd)
        } else if (info.listener != null) {
            // The task holds only a weak reference, so a pending delay does not keep the instance
            // reachable.
            val instanceRef = WeakReference(info)
            TaskDispatcher.mainThreadHandler.postDelayed(
                BridgeAdHelper.timeoutMs,
                ImpressionTask(instanceRef, 0)
            )
        }
    }
}
