/*
 * Keeps the adapter's current interstitial content in step with the ad: it is set when shown and
 * cleared after close or failure. The shown and closed callbacks stamp the start or stop time,
 * reset interstitial call limits, notify the interstitial tracker and clear the pending type. All
 * of that is skipped once the manager is destroyed. The shown, closed and failed callbacks also
 * report a stat event, with errors swallowed.
 */
package ads.manager;

import ads.AdNetwork;
import adlisteners.InterstitialCallback;

import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.MainActivity;

/**
 * Forwards interstitial callbacks from the CasAdapter to its AdManager, reached through
 * the adapter's holder.
 */
public final class InterstitialListener implements InterstitialCallback {
   public final CasAdapter owner;

   public InterstitialListener(CasAdapter owner) {
      this.owner = owner;
   }

   @Override
   public final void onClosed() {
      CasAdapter adapter = this.owner;
      AdSession holder = adapter.host;
      // The close is reported to interstitial stats even when the manager is destroyed.
      AdStatTracker stats = ((AdManager) holder.host).interstitialStats;
      stats.reportAdClose(AdNetwork.CAS, null, null, holder.userId, holder.userCountry);
      AdManager manager = (AdManager) holder.host;
      if (!manager.destroyed) {
         manager.lastAdStopMs = System.currentTimeMillis();
         manager.resetCallInterstitialLimits();
         manager.interstitialTracker.onAdShown();
         // Clearing the pending type means a later failure callback no longer triggers
         // onInterstitialFailed.
         manager.pendingInterstitialType = null;
      }

      adapter.markClosed(AdNetwork.CAS);

      try {
         ((MainActivity) ((AdManager) holder.host).adManager.activity).clearHandlerRef();
         com.velvovik.internal.content.d_2 casAd = adapter.getInterstitialContent();
         // The content is read here, before it is cleared below, so the close stat can carry it;
         // "NULL" is sent when none was recorded.
         adapter.reportStat("close", casAd != null ? casAd.e.d() : "NULL", false);
      } catch (Exception ignored) {
      }

      adapter.setInterstitialContent(null);
   }

   @Override
   public final void onShown(com.velvovik.internal.content.d_2 ad) {
      CasAdapter adapter = this.owner;
      AdSession holder = adapter.host;
      AdManager manager = (AdManager) holder.host;
      if (!manager.destroyed) {
         manager.lastAdStartMs = System.currentTimeMillis();
         manager.resetCallInterstitialLimits();
         manager.interstitialTracker.onAdHidden();
         manager.pendingInterstitialType = null;
      }

      adapter.setInterstitialContent(ad);

      try {
         ((MainActivity) ((AdManager) holder.host).adManager.activity).clearHandlerRef();
         com.velvovik.internal.content.d_2 casAd = adapter.getInterstitialContent();
         adapter.reportStat("show", casAd != null ? casAd.e.d() : "NULL", false);
      } catch (Exception ignored) {
      }

   }

   @Override
   public final void onFailed(String message) {
      CasAdapter adapter = this.owner;
      AdSession holder = adapter.host;
      AdManager manager = (AdManager) holder.host;
      // Fallback handling runs only while CAS is the network the manager is waiting on.
      if (manager.pendingInterstitialType == AdNetwork.CAS) {
         manager.onInterstitialFailed(AdNetwork.CAS);
      }

      try {
         ((MainActivity) ((AdManager) holder.host).adManager.activity).clearHandlerRef();
         adapter.reportStat("fail", message, false);
      } catch (Exception ignored) {
      }

      adapter.setInterstitialContent(null);
   }

   /**
    * Completion needs no handling for interstitials.
    */
   @Override
   public final void onComplete() {
   }
}
