/*
 * Adapts one internal ad object to the Google mediation banner, interstitial, rewarded and
 * app-open interfaces, and forwards the internal ad's events to Google's MediationAdCallback on
 * the main dispatcher. showAd requires a ScreenAd, registers this bridge as its listener and then
 * shows it. Any failure goes through reportError, which notifies the weakly held listener and, for
 * full-screen formats only, posts a failure to adCallback. The activity from showAd is what
 * getActivity returns first, and bannerView must be set before getView is called.
 */
package com.velvovik.adapters.google.wrapper

import adsources.SourceIds
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import callbacks.CallbackTask
import com.velvovik.internal.services.InternalServices
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.AdRevenueTarget
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.Dispatcher
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import common.SdkError
import dispatch.DispatchTask
import java.lang.ref.WeakReference

internal class MediationAdBridge(
    val format: AdFormat,
    val ad: AdRevenueTarget
) : AdEventListener,
    MediationBannerAd,
    MediationInterstitialAd,
    MediationRewardedAd,
    MediationAppOpenAd {

    /**
     * Held weakly, so once the referenced listener is collected, load and failure events stop
     * reaching it without any error.
     */
    var listener: WeakReference<AdEventListener>? = null
    /**
     * getView asserts non-null, so this must be assigned before Google requests the banner view.
     */
    var bannerView: View? = null

    override val logTag: String
        get() = format.tag + " > Bridge"

    override val contextService: ContextService
        get() = InternalServices.contextService

    // MediationBannerAd
    override fun getView(): View = bannerView!!

    // MediationInterstitialAd, MediationRewardedAd
    override fun showAd(context: Context) {
        // Shadows the constructor property; a non-screen ad such as a banner reports INVALID_AD
        // instead of being shown.
        val ad = ad as? ScreenAd
        if (ad == null) {
            reportError(SdkError.INVALID_AD)
            return
        }
        // A non-Activity context leaves this null, so getActivity falls back to the context
        // service's current activity.
        activity = context as? Activity

        try {
            // The listener is set before showScreen so events raised while showing already reach
            // this bridge.
            ad.setListener(this)
            ad.showScreen(this)
        } catch (e: Throwable) {
            // For sourceId 32 the name is taken from the ad itself; every other id is resolved
            // through SourceIds.toName.
            val sourceName = if (ad.sourceId == 32) ad.sourceName else SourceIds.toName(ad.sourceId)
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag > $sourceName: Show screen failed: ${Log.getStackTraceString(e)}"
            )
            // Thrown exceptions are reported as code 0 carrying the exception message.
            reportError(SdkError(0, e.message))
        }
    }

    var activity: Activity? = null
    var adCallback: MediationAdCallback? = null

    // AdEventListener
    override fun onAdLoaded(ad: AdRevenueTarget) {
        listener?.get()?.onAdLoaded(ad)
    }

    override fun onAdFailed(ad: AdRevenueTarget, error: SdkError) {
        reportError(error)
    }

    override fun getActivity(ad: AdRevenueTarget): Activity? {
        // Resolution order is the activity from showAd, then the current activity; if both are
        // null, a failure with code 13 is reported before returning null.
        return activity ?: InternalServices.contextService.currentActivity() ?: let {
            onAdFailed(ad, SdkError(13, null))
            return null
        }
    }

    override fun onRewardEarned(ad: AdRevenueTarget) {
        // Rewards are forwarded only for the REWARDED format and only when the callback is a
        // MediationRewardedAdCallback.
        if (format == AdFormat.REWARDED) {
            val callback = adCallback
            if (callback is MediationRewardedAdCallback) {
                Dispatcher.main.post(0, DispatchTask(callback, 28))
            }
        }
    }

    override fun onAdOpened(ad: AdRevenueTarget) {
        adCallback?.let {
            Dispatcher.main.post(0, CallbackTask(27, this, it))
        }
    }

    override fun onAdDismissed(ad: AdRevenueTarget) {
        // Dismiss, impression and click each post a BridgeEventTask with a distinct id (1, 0, 2)
        // and no delay.
        Dispatcher.main.post(0, BridgeEventTask(this, 1))
    }

    override fun onAdImpression(ad: AdRevenueTarget) {
        Dispatcher.main.post(0, BridgeEventTask(this, 0))
    }

    override fun onAdClicked(ad: AdRevenueTarget) {
        Dispatcher.main.post(0, BridgeEventTask(this, 2))
    }

    /**
     * The listener is always notified. Banner failures therefore reach only the listener, while
     * rewarded, interstitial and app-open failures are also posted to adCallback as an AdError
     * with the velvovik domain.
     */
    internal fun reportError(error: SdkError) {
        val androidError = AdError(error.code, error.message(), "com.velvovik")
        listener?.get()?.onAdFailed(ad, error)
        val isScreenAd = format == AdFormat.REWARDED || format == AdFormat.INTERSTITIAL
                || format == AdFormat.APP_OPEN
        adCallback?.let {
            if (isScreenAd) Dispatcher.main.post(0, CallbackTask(26, it, androidError))
        }
    }

    fun destroy() {
        ad.destroy()
    }
}
