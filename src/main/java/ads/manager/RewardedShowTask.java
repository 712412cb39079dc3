/*
 * Runs one rewarded-video request on the coordinator for the part it picked. A type already
 * allowed is shown through the session's adapter. Any other type makes its adapter load a video
 * instead. Outcomes go to rewardedStats under SITE, and the host gets notifyHost with the
 * coordinator's statusCode.
 */
package ads.manager;

import ads.AdNetwork;
import ads.unit.AdUnit;

import com.jalvono.common.advar.data.AdRewardedVideoPart;

/**
 * Same flow as InterstitialShowTask but for rewarded video, with no pre-check. Every outcome other
 * than showing also tells the host: 103 for a null type, 105 after any unshown result, and 106 on
 * an exception.
 */
public final class RewardedShowTask implements Runnable {
    public final AdRewardedVideoPart part;
    public final AdManager coordinator;

    public RewardedShowTask(AdRewardedVideoPart part, AdManager coordinator) {
        this.part = part;
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        AdNetwork site = AdNetwork.SITE;
        AdManager logger = coordinator;
        try {
            AdNetwork adType = part.getAdType();
            if (adType == null) {
                logger.notifyHost(103, logger.statusCode, "null ad type");
                logger.rewardedStats.reportSite(site, "er1", null);
            } else if (!logger.isRewardedTypeAllowed(adType)) {
                // The type is not allowed yet, so its adapter, if the session has one, loads a
                // rewarded video for a later request. This request still fails with 105.
                AdUnit loader = logger.session.findAdapter(adType);
                if (loader != null) {
                    loader.prepareAd();
                }
                logger.notifyHost(105, logger.statusCode, "addAdResult not OK");
            } else {
                AdSession mediation = logger.session;
                // 1: shown, 2: type not handled by the session, 3: no adapter
                int result = 3;
                if (!mediation.rewardedNetworks.contains(adType)) {
                    result = 2;
                } else {
                    AdUnit adRewarded = mediation.findAdapter(adType);
                    if (adRewarded != null) {
                        adRewarded.showAd();
                        result = 1;
                    }
                }
                // Stats are reported before the host is told. A shown video (result 1) reports
                // nothing here, because its outcome comes later through the adapter's listeners.
                if (result != 1) {
                    if (result == 2) {
                        logger.rewardedStats.reportSite(site, "ust", null);
                    } else {
                        logger.rewardedStats.reportSite(site, "uat", null);
                    }
                    logger.notifyHost(105, logger.statusCode, "addAdResult not OK");
                }
            }
        } catch (Throwable e) {
            // Catching Throwable turns any error from the part, stats or adapter into ex1 and 106,
            // so nothing propagates out of run.
            logger.rewardedStats.reportSite(site, "ex1", null);
            logger.notifyHost(106, logger.statusCode, "arv ex");
        }
    }
}
