/*
 * Connects one ad network's SDK to the AdUnit contract through a single casAd object that serves
 * both interstitial and rewarded display. setEnabled and retryLoad both lead into requestAd, which
 * decides which formats are still needed and starts an SDK request. The show, refresh and prepare
 * methods act on casAd when it exists. Otherwise they fall back to throttled retries, timed by
 * lastAttemptTime and lastFailTime. Failures go to the owning AdManager. Almost every host cast
 * and SDK call swallows its exceptions.
 */
package ads.manager

import android.util.Log
import app.ads.rendering.TypedHolder
import com.velvovik.internal.content.d_2
import com.velvovik.internal.services.h_2
import com.jalvono.common.advar.data.AdPart
import com.jalvono.ftdunlim.GameController
import com.jalvono.ftdunlim.MainActivity
import com.jalvono.ftdunlim.template.FTDLikeMainActivity
import ads.AdNetwork
import ads.PromoPlacement
import ads.cas.AdPartType
import ads.cas.CasAd
import ads.privacy.StorageInfo
import ads.request.RequestBuilder
import ads.sdk.CasSdk
import ads.unit.AdUnit

class CasAdapter(
    manager: AdSession
) : AdUnit(manager) {

    var casAd: CasAd? = null
    /**
     * Set only by setEnabled. While no failure is recorded, shouldRetry allows a new request once
     * more than 5000 ms have passed since this time.
     */
    var lastAttemptTime = 0L
    /**
     * A value of -1 means no failure is recorded yet. Once retryLoad stores the current time here,
     * later retries wait 30000 ms from it instead.
     */
    var lastFailTime = -1L
    var interstitialContent: d_2? = null
    var rewardedContent: d_2? = null

    /**
     * A missing ad or any exception thrown by the SDK object reads as not ready, and nothing
     * propagates.
     */
    override fun isReady(): Boolean = try { casAd?.isReady == true } catch (e: Exception) { false }

    override fun canShow(): Boolean = try { casAd?.canShow() == true } catch (e: Exception) { false }

    override fun getAdSource(): AdNetwork = AdNetwork.CAS

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        lastAttemptTime = System.currentTimeMillis()
        requestAd()
        // Registers the manager with the activity's connectivity tracker. This is silently skipped
        // when the host or activity is not of the cast types.
        try { ((host.host as AdManager).adManager.activity as FTDLikeMainActivity<*, *, *>).connectivityTracker.register((host.host as AdManager).adManager) } catch (e: Exception) {}
    }

    override fun getAdTypeId(): Int = 23

    /**
     * Shows an interstitial. If the ad is ready, it is shown after this network is recorded as the
     * pending interstitial type. Otherwise the failure is reported to the manager.
     */
    override fun loadAd() {
        val ad = casAd
        val adSource = AdNetwork.CAS
        if (ad == null) {
            if (shouldRetry()) retryLoad()
            (host.host as AdManager).onInterstitialFailed(adSource)
            try {
                ((host.host as AdManager).adManager.activity as MainActivity).clearHandlerRef()
                // Sends the statistic as the nested map described at reportStat, under the
                // interstitial key.
                reportStat("fail", "reinit_in_addInter", false)
            } catch (e: Exception) {}
            return
        }
        if (ad.isReady) {
            (host.host as AdManager).pendingInterstitialType = adSource
            ad.show(getActivity(), InterstitialListener(this))
        } else {
            (host.host as AdManager).onInterstitialFailed(adSource)
            notifyLoadFailed(adSource)
        }
    }

    /**
     * Rewarded counterpart of loadAd, gated on canShow instead of isReady. A missing ad only
     * triggers a throttled retry, with no failure reported.
     */
    override fun showAd() {
        val ad = casAd
        val adSource = AdNetwork.CAS
        if (ad == null) {
            if (shouldRetry()) retryLoad()
            return
        }
        if (ad.canShow()) {
            (host.host as AdManager).pendingRewardedType = adSource
            ad.showRewarded(getActivity(), RewardedListener(this))
        } else {
            (host.host as AdManager).onRewardedFailed(adSource)
            notifyFailed(adSource)
        }
    }

    override fun refreshAd() {
        CasSdk.settings.d
        val ad = casAd
        if (ad == null) {
            if (shouldRetry()) retryLoad()
            return
        }
        try {
            // Refresh is skipped when an ad is already ready.
            if (!ad.isReady) ad.refresh()
        } catch (e: Exception) {}
    }

    override fun prepareAd() {
        CasSdk.settings.d
        val ad = casAd
        if (ad == null) {
            if (shouldRetry()) retryLoad()
            return
        }
        try {
            // Loads only while the ad cannot show yet.
            if (!ad.canShow()) ad.load()
        } catch (e: Exception) {}
    }

    /**
     * Example: with no failure recorded, lastAttemptTime 1000 and now 6500 give 5500 > 5000, so
     * true. After a failure at 10000, now 35000 gives 25000, which is not over 30000, so false.
     */
    fun shouldRetry(): Boolean {
        return if (lastFailTime < 0) System.currentTimeMillis() - lastAttemptTime > 5000
        else System.currentTimeMillis() - lastFailTime > 30000
    }

    fun createPrivacyInfo(): StorageInfo {
        val privacy = StorageInfo()
        privacy.privacyUrl = (((host.host as AdManager).adManager.activity as MainActivity)
            .getData() as GameController).getGameData().privacyUrl
        privacy.callback = TypedHolder(this, 13)
        return privacy
    }

    fun requestAd() {
        val manager = host
        val adManager = manager.host as AdManager
        try {
            val adSource = AdNetwork.CAS
            // A format is needed only while this network is absent from the manager's allowed
            // types but listed among its networks. Rewarded additionally requires the unit to be
            // enabled.
            val needInter = !adManager.isInterstitialTypeAllowed(adSource) &&
                    manager.interstitialNetworks.contains(adSource)
            val needReward = enabled && !adManager.isRewardedTypeAllowed(adSource) &&
                    manager.rewardedNetworks.contains(adSource)
            val adPart = adManager.adManager.adVarData.getAppKey(adSource)

            // Stops when there is no app key, no format is needed, or the SDK version lies outside
            // the key's min/max range.
            if (adPart == null || (!needInter && !needReward) || !(adManager.adManager as AdIdLoader).isSdkVersionInRange(
                    adPart.minSdk,
                    adPart.maxSdk
                )
            ) return

            var interstitialPart: AdPart? = null
            var rewardedPart: AdPart? = null
            if (needInter) {
                interstitialPart = manager.selectAdPart(PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL, adSource, false)
            }
            if (needReward) {
                rewardedPart = manager.selectAdPart(adManager.rewardedPlacement, adSource, false)
            }
            // Both placements may yield no part, in which case nothing is requested.
            if (interstitialPart == null && rewardedPart == null) return

            // Refresh the SDK's verbose logging flag
            h_2.p = h_2.l()
            if (h_2.p) {
                Log.println(Log.DEBUG, "CAS.AI", "AdsSettings: Debug Verbose logs = false")
            }

            val builder = RequestBuilder()
            if (isNeedInfo) builder.privacy = createPrivacyInfo()
            builder.casId = adPart.getKey()!!
            builder.listener = AdRequestConfig(this, needInter, needReward)

            // Requests both formats or only the selected one. The else branch always has a
            // rewarded part, because of the earlier return.
            when {
                interstitialPart != null && rewardedPart != null ->
                    builder.setTypes(AdPartType.Interstitial, AdPartType.Rewarded)
                interstitialPart != null ->
                    builder.setTypes(AdPartType.Interstitial)
                else -> builder.setTypes(AdPartType.Rewarded)
            }

            builder.start(getActivity())
        } catch (e: Exception) {}
    }

    /**
     * Removing the network from the allowed interstitial types lets the needInter check in
     * requestAd pass again.
     */
    fun retryLoad() {
        lastFailTime = System.currentTimeMillis()
        (host.host as AdManager).allowedInterstitialTypes.remove(AdNetwork.CAS)
        notifyReinit(AdNetwork.CAS)
        requestAd()
    }

    /**
     * Nests the event as root, mediation, network key, interstitial or rewarded, then event. For
     * example, ("fail", "x", true) becomes {mediation: {key: {rewarded: {fail: x}}}}. A failure to
     * send is ignored.
     */
    fun reportStat(event: String, data: String, isRewarded: Boolean) {
        try {
            val providerData = HashMap<String, Any>()
            providerData[event] = data
            val typeData = HashMap<String, Any>()
            typeData[if (isRewarded) "rewarded" else "interstitial"] = providerData
            val sourceData = HashMap<String, Any>()
            sourceData["CAS"] = typeData
            val root = HashMap<String, Any>()
            root["mediation"] = sourceData
            ((host.host as AdManager).adManager.activity as FTDLikeMainActivity<*, *, *>).sendEvent("AdVarStat", root)
        } catch (e: Exception) {}
    }
}
