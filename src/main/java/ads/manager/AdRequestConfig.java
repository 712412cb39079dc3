package ads.manager;

import ads.AdNetwork;
import ads.cas.CasAd;
import ads.request.InitListener;

/**
 * Immutable request options bound to the adapter that created them. The CAS SDK calls it back when
 * the request has initialized: the adapter gets its ad manager, and CAS becomes allowed for the
 * formats that were requested (forInterstitial: interstitials, forRewarded: rewarded videos), as
 * UnityInitListener does for Unity.
 */
public final class AdRequestConfig implements InitListener {
   public final boolean forRewarded;
   public final CasAdapter source;
   public final boolean forInterstitial;

   public AdRequestConfig(CasAdapter source, boolean forInterstitial, boolean forRewarded) {
      this.source = source;
      this.forInterstitial = forInterstitial;
      this.forRewarded = forRewarded;
   }

   @Override
   public final void onInitialized(CasAd ad, String error) {
      CasAdapter adapter = this.source;
      if (ad == null) {
         // A failed initialization is retried by the adapter's next request, 30 s later.
         adapter.setLastFailTime(System.currentTimeMillis());
         return;
      }
      adapter.setCasAd(ad);
      adapter.initialized = true;
      AdManager host = (AdManager) adapter.host.host;
      if (forInterstitial) {
         host.allowedInterstitialTypes.add(AdNetwork.CAS);
      }
      if (forRewarded && host.allowedRewardedTypes != null) {
         host.allowedRewardedTypes.add(AdNetwork.CAS);
      }
   }
}
