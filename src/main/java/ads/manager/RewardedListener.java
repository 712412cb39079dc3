package ads.manager;

import ads.AdNetwork;
import adlisteners.RewardedCallback;

import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.MainActivity;

/**
 * Forwards the rewarded-video callbacks of the CasAdapter to its coordinator, reached through the
 * adapter's session (the CAS twin of RewardedShowListener). The reward is granted on complete.
 */
public final class RewardedListener implements RewardedCallback {
   public final CasAdapter owner;

   public RewardedListener(CasAdapter owner) {
      this.owner = owner;
   }

   @Override
   public final void onShow(com.velvovik.internal.content.d_2 content) {
      CasAdapter adapter = this.owner;
      adapter.setRewardedContent(content);
      AdSession adContext = adapter.host;
      AdManager manager = (AdManager) adContext.host;
      // The pending network is cleared only when the manager is live and initialized.
      if (!manager.destroyed && manager.initialized) {
         System.currentTimeMillis();
         manager.pendingRewardedType = null;
      }
      // Exceptions from clearing the handler or reporting stats are swallowed, so the callback
      // still completes.
      try {
         ((MainActivity) ((AdManager) adContext.host).adManager.activity).clearHandlerRef();
         com.velvovik.internal.content.d_2 listener = adapter.getRewardedContent();
         adapter.reportStat("show", listener != null ? listener.e.d() : "NULL", true);
      } catch (Exception ignored) {
      }
   }

   @Override
   public final void onLoadFailed(String s) {
      CasAdapter adapter = this.owner;
      AdSession adContext = adapter.host;
      AdManager manager = (AdManager) adContext.host;
      AdNetwork network = manager.pendingRewardedType;
      AdNetwork cas = AdNetwork.CAS;
      // A show failure is reported only when CAS is the pending rewarded network.
      if (network == cas) {
         manager.onRewardedFailed(cas);
      }
      try {
         ((MainActivity) ((AdManager) adContext.host).adManager.activity).clearHandlerRef();
         adapter.reportStat("fail", s, true);
      } catch (Exception e) {
      }
      // The content is cleared even if reporting threw.
      adapter.setRewardedContent(null);
   }

   @Override
   public final void onClosed() {
      CasAdapter adapter = this.owner;
      AdSession adContext = adapter.host;
      AdStatTracker tracker = ((AdManager) adContext.host).rewardedStats;
      AdNetwork cas = AdNetwork.CAS;
      tracker.reportAdClose(cas, null, null, adContext.userId, adContext.userCountry);
      AdManager manager = (AdManager) adContext.host;
      if (!manager.destroyed && manager.initialized) {
         System.currentTimeMillis();
         manager.pendingRewardedType = null;
      }
      adapter.markClosed(cas);
      try {
         ((MainActivity) ((AdManager) adContext.host).adManager.activity).clearHandlerRef();
         com.velvovik.internal.content.d_2 listener = adapter.getRewardedContent();
         adapter.reportStat("close", listener != null ? listener.e.d() : "NULL", true);
      } catch (Exception ignored) {
      }
      // The content is cleared only after the close has been reported.
      adapter.setRewardedContent(null);
   }

   @Override
   public final void onComplete() {
      CasAdapter adapter = this.owner;
      adapter.rewardGranted(AdNetwork.CAS);
      try {
         ((MainActivity) ((AdManager) adapter.host.host).adManager.activity).clearHandlerRef();
         com.velvovik.internal.content.d_2 listener = adapter.getRewardedContent();
         adapter.reportStat("complete", listener != null ? listener.e.d() : "NULL", true);
      } catch (Exception ignored) {
      }
   }
}
