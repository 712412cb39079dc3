/*
 * Acts as a Google mobile ads mediation Adapter whose format-specific load calls all go to loadAd,
 * while initialization reports success at once. loadAd reads a BridgeLoadState from the mediation
 * extras and fails when it is missing, already holds an applied ad, or has an error. It then
 * parses the floor from the "label" server parameter and stores the floor and callback on the
 * state. After that it either replays a pending ad, or builds an SDK request from the server
 * parameters, unit config and native options and starts it with the state as listener. Results
 * come back through BridgeLoadState.onAdLoaded and onAdLoadFailed.
 */
package com.velvovik.adapters.google.core

import android.content.Context
import android.util.Log
import com.velvovik.internal.main.RequestFactory
import com.velvovik.internal.services.SdkServices
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.NativeAdMapper
import org.json.JSONObject
import org.json.JSONStringer

class CASBridge : Adapter() {

    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>
    ) {
        callback.onInitializationSucceeded()
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // "4.3.0" splits into 4, 3, 0; fewer than three parts gives 0.0.0.
        val extra = "4.3.0".split('.')
        return if (extra.size >= 3) {
            VersionInfo(extra[0].toInt(), extra[1].toInt(), extra[2].toInt())
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun getVersionInfo(): VersionInfo {
        val version = "24.5.0.1".split('.')
        return if (version.size >= 4) {
            VersionInfo(
                version[0].toInt(),
                version[1].toInt(),
                version[2].toInt() * 100 + version[3].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    /**
     * Each format entry point passes its config and callback unchanged to loadAd.
     */
    override fun loadBannerAd(
        config: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        loadAd(config, callback)
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        loadAd(config, callback)
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        loadAd(config, callback)
    }

    override fun loadAppOpenAd(
        config: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        loadAd(config, callback)
    }

    override fun loadNativeAdMapper(
        config: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>
    ) {
        loadAd(config, callback)
    }

    companion object {

        @JvmStatic
        fun loadAd(config: MediationAdConfiguration, cb: MediationAdLoadCallback<*, *>) {
            // A missing extra or a value of another type gives error code 10.
            val state = config.mediationExtras.getSerializable("") as? BridgeLoadState

            if (state == null) {
                cb.onFailure(AdError(
                    10,
                    "Invalid load state",
                    "com.velvovik"
                ))
                return
            }
            val lock = state.lock
            lock.lock()
            // One state serves at most one applied bridge, so later loads are refused with the
            // internal error.
            if (state.appliedAd != null) {
                lock.unlock()
                if (SdkServices.isDebugMode() && SdkServices.verboseLogs) {
                    Log.println(Log.DEBUG, "", state.logTag + ": (D) Skip load with ad already applied in bridge")
                }
                cb.onFailure(BridgeAdHelper.internalError)
                return
            }
            // Any callback from an earlier call is discarded here, and from now on only cb can
            // receive this state's result.
            state.loadCallback = null
            val error = state.error
            if (error != null) {
                lock.unlock()
                if (SdkServices.isDebugMode() && SdkServices.verboseLogs) {
                    Log.println(Log.DEBUG, "", state.logTag + ": (D) Skip load with error")
                }
                cb.onFailure(error)
                return
            }
            // Floor used data stored as "label"
            val label = config.serverParameters.getString("label")
            var floor: Double? = null
            if (label != null) {
                floor = try {
                    label.toDouble()
                } catch (e: Throwable) {
                    // Accept a comma as the decimal separator
                    try {
                        label.replace(',', '.').toDouble()
                    } catch (e1: Throwable) {
                        null
                    }
                }
            }

            if (floor == null) {
                lock.unlock()
                if (SdkServices.isDebugMode() && SdkServices.verboseLogs) {
                    Log.println(Log.DEBUG, "", state.logTag + ": (D) Skip load with invalid floor: " + label)
                }
                cb.onFailure(AdError(
                    10,
                    "Invalid floor: $label",
                    "com.velvovik"
                ))
                return
            }
            // Floor and callback are stored before the request check, so a replayed or later
            // result is judged against this call's floor.
            state.floor = floor
            state.loadCallback = cb
            val request = state.request
            // A request is already in flight: a pending ad is replayed through onAdLoaded after
            // unlocking; otherwise the listener call will answer cb later.
            if (request != null) {
                val ad = state.ad
                lock.unlock()
                if (ad != null) {
                    state.onAdLoaded(request, ad)
                }
                return
            }

            // If request creation throws, cb is failed through state.loadCallback, which was just
            // set to cb.
            val sdkRequest = try {
                RequestFactory.create(state.adFormat, RequestFactory.defaultManager)
            } catch (e: Throwable) {
                lock.unlock()
                state.loadCallback?.onFailure(BridgeAdHelper.internalError)
                return
            }
            lock.unlock()

            state.request = sdkRequest
            // Debug only: logs all server parameters as one JSON object.
            if (SdkServices.isDebugMode()) {
                val serverParameters = config.serverParameters
                val stringer = JSONStringer()
                stringer.`object`()
                for (key in serverParameters.keySet()) {
                    stringer.key(key).value(serverParameters.get(key))
                }
                stringer.endObject()
                Log.v("", "(D) Load interstitial: " + stringer.toString())
            }

            try {
                // A "parameter" JSON with with_waterfall other than 1, for example
                // {"with_waterfall":0}, sets the bid-only extra. A missing key counts as 1, and
                // parse errors are logged while the load continues.
                val params = config.serverParameters.getString("parameter")
                if (params != null && JSONObject(params).optInt("with_waterfall", 1) != 1) {
                    sdkRequest.setExtra(true, "cas_mediation_bid_only")
                }
            } catch (e: Throwable) {
                Log.e("", "Parse parameters failed", e)
            }

            state.unitConfig?.let {
                sdkRequest.setUnitConfig(it)
            }

            // Native loads also forward the AdChoices placement and, when video options exist, the
            // start-muted flag.
            if (config is MediationNativeAdConfiguration) {
                val options = config.nativeAdOptions
                sdkRequest.setAdChoicesPlacement(options.adChoicesPlacement)
                options.videoOptions?.let {
                    sdkRequest.setStartMuted(it.startMuted)
                }
            }
            // Source 33 is the same id BridgeAdHelper assigns when Google reports CASBridge as the
            // serving adapter.
            sdkRequest.setSourceId(33)
            sdkRequest.setLoadListener(state)
            sdkRequest.load()
        }
    }
}
