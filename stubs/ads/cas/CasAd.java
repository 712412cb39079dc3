// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// A CasAd is the SDK's ad manager for one app key: it loads at once (unless the setting
// CasSdk.failLoading is on), and showing calls the listener back as a real ad would after it was
// watched: shown, then (rewarded) completed, then closed. After a show it loads the next ad.
package ads.cas;

import android.app.Activity;

import adlisteners.InterstitialCallback;
import adlisteners.RewardedCallback;
import ads.sdk.CasSdk;
import com.velvovik.internal.content.d_2;

import java.util.EnumSet;

public final class CasAd {
    public final String casId;
    public final EnumSet<AdPartType> types;
    private boolean interstitialLoaded;
    private boolean rewardedLoaded;

    public CasAd(String casId, EnumSet<AdPartType> types) {
        this.casId = casId;
        this.types = types;
        load();
        refresh();
    }

    /** An interstitial is loaded. */
    public boolean isReady() {
        return interstitialLoaded;
    }

    /** A rewarded video is loaded. */
    public boolean canShow() {
        return rewardedLoaded;
    }

    /** Loads a rewarded video. */
    public void load() {
        rewardedLoaded = types.contains(AdPartType.Rewarded) && !CasSdk.failLoading;
    }

    /** Loads an interstitial. */
    public void refresh() {
        interstitialLoaded = types.contains(AdPartType.Interstitial) && !CasSdk.failLoading;
    }

    public void show(Activity activity, InterstitialCallback callback) {
        if (!interstitialLoaded) {
            callback.onFailed("No Fill");
            return;
        }
        interstitialLoaded = false;
        d_2 content = new d_2(casId, AdPartType.Interstitial);
        callback.onShown(content);
        callback.onClosed();
        refresh();
    }

    public void showRewarded(Activity activity, RewardedCallback callback) {
        if (!rewardedLoaded) {
            callback.onLoadFailed("No Fill");
            return;
        }
        rewardedLoaded = false;
        d_2 content = new d_2(casId, AdPartType.Rewarded);
        callback.onShow(content);
        callback.onComplete();
        callback.onClosed();
        load();
    }
}
