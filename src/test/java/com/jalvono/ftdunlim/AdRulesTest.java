package com.jalvono.ftdunlim;

import static com.jalvono.ftdunlim.AdJobsTest.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.manager.AdConfigCallback;
import ads.AdNetwork;
import ads.manager.AdManager;
import ads.manager.UnityAdProvider;
import ads.sdk.CasSdk;
import android.os.Looper;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.unity3d.ads.UnityAds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import store.AppHolder;

/**
 * The rules the ad jobs rest on: interstitial limits and gaps, retries to another network, part
 * picking by the server's config, and the rewarded video when it fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdRulesTest {

    /**
     * The failure flags are static. Resetting them after each test keeps a failing network from
     * carrying into the next one.
     */
    @After
    public void networkLoadsAgain() {
        CasSdk.failLoading = false;
        UnityAds.loadError = null;
    }

    @Test
    public void interstitialsKeepTheStartWindowGapsLevelCountAndPauseAndSkipAFailedNetwork() throws Exception {
        // Counts here are running totals. For example, "close=cs" goes 0 → 1 → 1 → 1 → 3 → 3 → 4
        // through the steps below.
        MainActivity main = AdJobsTest.openGame();
        AdManager ads = main.showManager;
        GameController game = (GameController) main.getData();
        show(ads, game);
        // The game has just started, so the interstitial is refused, leaving lastAdStartMs at 0
        // and logging one "why=lim".
        assertEquals("no interstitial in the first 90 s", 0, ads.lastAdStartMs);
        assertEquals(1, events("why=lim"));

        ads.callInterstitialUntilMs = 0;
        CasSdk.failLoading = true; // the network loads no next ad after this one
        // This show succeeds, and because of the flag set above, CAS has no next ad loaded
        // afterwards.
        show(ads, game);
        assertTrue(ads.lastAdStartMs > 0);
        assertEquals(1, events("close=cs"));

        ads.callInterstitialUntilMs = 0;
        // A call right after the shown ad is refused with "why=lrt".
        show(ads, game);
        assertEquals("30 s after the last ad started", 1, events("why=lrt"));
        // Moving the last start back 30 s gets past that gap, so the next refusal is "why=lop"
        // instead.
        ads.lastAdStartMs -= 30000;
        ads.callInterstitialUntilMs = 0;
        show(ads, game);
        assertEquals("20 s after the last ad closed", 1, events("why=lop"));

        // With the close also moved back 20 s, the gaps pass, but CAS failed to load. The retry
        // leaves cs out and ends in "why=ntc", so no second ad closes.
        ads.lastAdStopMs -= 20000;
        ads.callInterstitialUntilMs = 0;
        show(ads, game);
        assertEquals("still one shown", 1, events("close=cs"));
        assertEquals("the retry leaves out the network that failed", 1, events("why=ntc, who_attempted_by_why={ntc=cs}"));

        CasSdk.failLoading = false;
        // Both gaps drop to 1 ms, and the limit becomes level-based with an over-count of 2.
        new AdConfigCallback(main.adManager).onResponse("{\"appId\":\"a\",\"keys\":{\"cs\":{\"key\":\"k\",\"minSdk\":23}},"
                + "\"minDelayFromLastAdStartMs\":1,\"minDelayFromLastAdStopMs\":1,"
                + "\"isCallInterstitialLimitsOn\":true,\"interstitialCallType\":\"byEndLevel\",\"callInterstitialByEndLevelOverCount\":2,"
                + "\"isCallInterstitialLimitAffectAdsStatistic\":true,"
                + "\"blocks\":{\"ws_i\":{\"probability\":100,\"type\":\"interstitial\",\"parts\":[{\"adType\":\"cs\",\"weight\":5}]}}}");
        // Of four shows, two are shown and two are refused: "why=lim" goes 1 → 3 and "close=cs"
        // goes 1 → 3.
        for (int level = 1; level <= 4; level++) show(ads, game);
        assertEquals("after an ad two levels end without one", 3, events("why=lim"));
        assertEquals(3, events("close=cs"));

        // With the pause's minimum and maximum both 1000 ms, the interstitial waits exactly 1000
        // ms.
        new AdConfigCallback(main.adManager).onResponse("{\"appId\":\"a\",\"keys\":{\"cs\":{\"key\":\"k\",\"minSdk\":23}},"
                + "\"minDelayFromLastAdStartMs\":1,\"minDelayFromLastAdStopMs\":1,\"pauseShowInterstitialMin\":1000,\"pauseShowInterstitialMax\":1000,"
                + "\"blocks\":{\"ws_i\":{\"probability\":100,\"type\":\"interstitial\",\"parts\":[{\"adType\":\"cs\",\"weight\":5}]}}}");
        show(ads, game);
        assertEquals("the configured pause comes first", 3, events("close=cs"));
        // Advancing the main looper by 1000 ms lets the delayed ad run, and "close=cs" goes from 3
        // to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, events("close=cs"));
    }

    static void show(AdManager ads, GameController game) {
        // Idling after the call runs the work the manager posts, so events are logged before the
        // caller counts them.
        ads.showInterstitial(game);
        GameLauncher.idle();
    }

    @Test
    public void theServerConfigPicksByProbabilityAndCountryAndIsKeptForTheNextStart() throws Exception {
        MainActivity main = AdJobsTest.openGame();
        AdManager ads = main.showManager;
        GameController game = (GameController) main.getData();
        // Each config below reuses this key set and the single "cs" part, changing only the
        // probability and location.
        String keys = "{\"appId\":\"a\",\"keys\":{\"cs\":{\"key\":\"k\",\"minSdk\":23}},\"blocks\":{\"ws_i\":";
        String part = "\"type\":\"interstitial\",\"parts\":[{\"adType\":\"cs\",\"weight\":5";
        // Probability 0 means the block is never chosen, so the attempt ends in "why=ntc" with
        // "si".
        new AdConfigCallback(main.adManager).onResponse(keys + "{\"probability\":0," + part + "}]}}}");
        show(ads, game);
        assertEquals("probability 0: nothing", 1, events("why=ntc, who_attempted_by_why={ntc=si}"));
        // Location "out" with "us" excludes the test's country, so a second "why=ntc" with "si"
        // follows. "in" with "us" allows it.
        new AdConfigCallback(main.adManager).onResponse(keys + "{\"probability\":100," + part
                + ",\"loc\":{\"locType\":\"out\",\"locs\":[\"us\"]}}]}}}");
        show(ads, game);
        assertEquals("not for this country", 2, events("why=ntc, who_attempted_by_why={ntc=si}"));
        String body = keys + "{\"probability\":100," + part + ",\"loc\":{\"locType\":\"in\",\"locs\":[\"us\"]}}]}}}";
        new AdConfigCallback(main.adManager).onResponse(body);
        show(ads, game);
        assertEquals("for this country only", 1, events("close=cs"));
        // The config body that was applied is saved verbatim under "k_s_av_d".
        assertEquals(body, main.getSharedPreferences("advar_prefs", 0).getString("k_s_av_d", null));
    }

    @Test
    public void aUnityAdThatFailsToLoadGivesWayToCasAndShowsOnceItLoads() throws Exception {
        MainActivity main = AdJobsTest.openGame();
        AdManager ads = main.showManager;
        GameController game = (GameController) main.getData();
        // Unity's weight of 1000 against CAS's weight of 1 makes Unity the part tried first in
        // practice. "loadAnthrAdIfFail" with 2 attempts allows a retry on another part.
        String config = "{\"appId\":\"a\",\"keys\":{\"cs\":{\"key\":\"k\",\"minSdk\":23},\"un\":{\"key\":\"u\"}},"
                + "\"minDelayFromLastAdStartMs\":1,\"minDelayFromLastAdStopMs\":1,"
                + "\"loadAnthrAdIfFail\":true,\"maxAttemptsToLoadAnother\":2,\"blocks\":{\"ws_i\":{\"probability\":100,"
                + "\"type\":\"interstitial\",\"parts\":[{\"adType\":\"un\",\"weight\":1000},{\"adType\":\"cs\",\"weight\":1}]}}}";
        // NO_FILL makes Unity's load fail, so the retry shows the CAS part and "close=cs" reaches
        // 1.
        UnityAds.loadError = UnityAds.UnityAdsLoadError.NO_FILL;
        new AdConfigCallback(main.adManager).onResponse(config);
        show(ads, game);
        assertEquals("the retry leaves Unity out", 1, events("close=cs"));

        UnityAds.loadError = null;
        // the provider waits a few seconds before it initializes Unity again: that time has passed
        ((UnityAdProvider) ads.session.findAdapter(AdNetwork.UNITY)).lastInitTime -= UnityAdProvider.REINIT_GAP_MS;
        // The same config is applied again before the next show, now with Unity's load succeeding.
        new AdConfigCallback(main.adManager).onResponse(config);
        show(ads, game);
        // This time the Unity ad is the one shown and closed.
        assertEquals(1, events("close=un"));
    }

    @Test
    public void aFailedVideoGivesNothingAndSaysSoTheSkipDialogsVideoGivesSkips() throws Exception {
        // CAS fails before the game opens, so the first video has nothing to show.
        CasSdk.failLoading = true;
        MainActivity main = AdJobsTest.openGame();
        GameParamsSTO params = (GameParamsSTO) AppHolder.gameParams.getSto();
        // With zero skips and recovery started just now, the skip dialog is expected to offer a
        // video button.
        params.setSkipsCount(0);
        params.setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());
        main.onResult(9, null);
        GameLauncher.idle();
        AdJobsTest.pressVideo();
        // The failed video leaves the skips at 0 and shows the failure toast instead of the reward
        // one.
        assertEquals(0, GameController.getSkipsCount());
        assertEquals("The video could not be shown. Please try again later.", ShadowToast.getTextOfLatestToast());

        CasSdk.failLoading = false;
        main.showManager.onReady(main.adManager); // the network is set up again
        CasSdk.failLoading = true; // and loads no next video after this one
        main.onResult(9, null);
        GameLauncher.idle();
        AdJobsTest.pressVideo();
        // The video loaded after the network was set up again adds 3 skips to 0.
        assertEquals(3, GameController.getSkipsCount());
        assertEquals("Reward received: +3", ShadowToast.getTextOfLatestToast());

        params.setSkipsCount(0); // the retry finds no other network
        params.setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());

        // The same steps now fail again, since the flag set above left CAS without a next video.
        main.onResult(9, null);
        GameLauncher.idle();
        AdJobsTest.pressVideo();
        // As with the first attempt, nothing is given and the failure toast is shown.
        assertEquals(0, GameController.getSkipsCount());
        assertEquals("The video could not be shown. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
