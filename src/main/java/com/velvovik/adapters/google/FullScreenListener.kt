/*
 * Adapts Google full-screen callbacks to one of two receivers, chosen by type. With type 0 the
 * target is an AdInstance and extra an optional MediationAdBridge, and events go to the instance's
 * listener or to AdRequestHelper for impressions and revenue. With any other type the target is an
 * AbstractAdViewAdapter and extra is a MediationInterstitialListener. In that case dismissal and
 * showing go to the listener, while clicks, show failures and impressions fall back to the base
 * callback.
 */
package com.velvovik.adapters.google

import adapi.SdkError
import com.velvovik.adapters.google.wrapper.MediationAdBridge
import com.velvovik.mediation.core.AdInstance
import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.mediation.MediationInterstitialListener
import com.google.android.gms.ads.rewarded.RewardItem

class FullScreenListener(
    val type: Int,
    val target: Any,
    val extra: Any?
) : FullScreenContentCallback(), OnPaidEventListener, OnUserEarnedRewardListener {

    override fun onAdClicked() {
        when (type) {
            0 -> (target as AdInstance).listener?.onAdClicked(target)
            else -> super.onAdClicked()
        }
    }

    override fun onAdDismissedFullScreenContent() {
        when (type) {
            0 -> (target as AdInstance).listener?.onAdDismissed(target)
            else -> (extra as MediationInterstitialListener)
                .onAdClosed(target as AbstractAdViewAdapter)
        }
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        when (type) {
            0 -> {
                // Errors from the com.velvovik domain keep their own code and message.
                // Other errors are mapped: codes 1 and 2 become NOT_READY, 3 becomes code 13 with
                // no message, and anything else becomes code 0 with the message.
                val r = when (error.domain) {
                    "com.velvovik" -> {
                        SdkError(error.code, error.message)
                    }
                    else -> {
                        when (error.code) {
                            1, 2 -> {
                                SdkError.NOT_READY
                            }
                            3 -> {
                                SdkError(13, null)
                            }
                            else -> {
                                SdkError(0, error.message)
                            }
                        }
                    }
                }
                (target as AdInstance).listener?.onAdShowFailed(target, r)
            }
            else -> super.onAdFailedToShowFullScreenContent(error)
        }
    }

    override fun onAdImpression() {
        when (type) {
            // A null extra means no bridge, so impression revenue may be deferred.
            0 -> AdRequestHelper.reportImpression(target as AdInstance, extra as MediationAdBridge?)
            else -> super.onAdImpression()
        }
    }

    override fun onAdShowedFullScreenContent() {
        when (type) {
            0 -> (target as AdInstance).listener?.onAdShowed(target)
            else -> (extra as MediationInterstitialListener)
                .onAdOpened(target as AbstractAdViewAdapter)
        }
    }

    /**
     * Unlike the other callbacks, this one and onUserEarnedReward do not check type and always
     * treat target as an AdInstance.
     */
    override fun onPaidEvent(adValue: AdValue) {
        // When present, the bridge overrides adValue inside applyRevenue.
        AdRequestHelper.applyRevenue(target as AdInstance, adValue, extra as MediationAdBridge?)
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        (target as AdInstance).listener?.onUserEarnedReward(target)
    }
}
