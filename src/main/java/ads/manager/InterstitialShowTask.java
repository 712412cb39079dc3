package ads.manager;

import ad.manager.StringHolder;

import ads.AdNetwork;
import ads.unit.AdUnit;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.ftdunlim.AdStatTracker;

/**
 * Shows the picked network interstitial through its adapter in the session (posted by the
 * coordinator's loadInterstitial). Stats codes: er1 for a missing ad type, the check's own code
 * when the check fails, ust when the session does not take the type, uat when it has no adapter
 * for it, and ex1 for any throwable. When the interstitial is not allowed yet, it is loaded
 * instead of shown.
 */
public final class InterstitialShowTask implements Runnable {
    public final AdPart part;
    public final AdManager coordinator;

    public InterstitialShowTask(AdPart part, AdManager coordinator) {
        this.part = part;
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        AdNetwork site = AdNetwork.SITE;
        AdManager logger = coordinator;
        AdStatTracker stats = logger.interstitialStats;
        try {
            AdNetwork adType = part.getAdType();
            if (adType == null) {
                stats.reportSite(site, "er1", null);
            } else {
                StringHolder check = new StringHolder("ncs");
                if (!logger.canShowInterstitial(check, false)) {
                    stats.reportSite(site, check.text, null);
                } else if (!logger.isInterstitialTypeAllowed(adType)) {
                    AdUnit loader = logger.session.findAdapter(adType);
                    if (loader != null) {
                        loader.refreshAd();
                    }
                } else {
                    AdSession mediation = logger.session;
                    // 1: shown, 2: type not handled by the session, 3: no adapter
                    int result = 3;
                    if (!mediation.interstitialNetworks.contains(adType)) {
                        result = 2;
                    } else {
                        AdUnit adInterstitial = mediation.findAdapter(adType);
                        if (adInterstitial != null) {
                            adInterstitial.loadAd();
                            result = 1;
                        }
                    }
                    // A result of 1 means the ad was shown, so nothing is reported.
                    if (result == 2) {
                        stats.reportSite(site, "ust", null);
                    } else if (result == 3) {
                        stats.reportSite(site, "uat", null);
                    }
                }
            }
        } catch (Throwable e) {
            stats.reportSite(site, "ex1", null);
        }
    }
}
