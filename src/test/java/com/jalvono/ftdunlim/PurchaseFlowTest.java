/*
 * Robolectric tests that buy products from the game's settings switches through StoreForTests and
 * check what the game then grants. Each test starts from an empty store and no BillingDataSource
 * singleton, so no product, queued purchase or billing connection carries over from another test.
 * The first test publishes products, queues the purchase that the next billing flow returns,
 * clicks a switch and checks that params, preferences and the switch itself stay off. The second
 * grants unlimited skips through DisableBanners events, then checks that a reconnect, and later a
 * pause and resume, take them away again.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.SwitchPreference;
import androidx.test.platform.app.InstrumentationRegistry;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreForTests;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import prefs.PrefsStore;
import store.AppHolder;

/** Buying through the Play Billing stand-in from the game's own screens, and restoring on resume. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    /**
     * Runs both before and after each test; nulling the static instance makes the next
     * GameLauncher.start build a new billing data source instead of reusing one bound to a
     * finished activity.
     */
    @Before
    @After
    public void emptyStore() {
        StoreForTests.clear();
        BillingDataSource.instance = null;
    }

    /**
     * Static so PurchaseListenerTest can reuse it; reads whatever params object AppHolder holds
     * now, so a reload is always seen.
     */
    static GameParamsSTO params() {
        return (GameParamsSTO) AppHolder.gameParams.getSto();
    }

    /**
     * A key that was never written reads as false, so "off" and "never set" look the same to the
     * asserts.
     */
    static boolean pref(MainActivity main, String key) {
        return ((PrefsStore) main.getApp().gameState.getPrefSettings()).preferences.getBoolean(key, false);
    }

    @Test
    public void aPurchaseSwitchBuysThroughTheStoreWhichGrantsNothingUnsignedOrPending() throws Exception {
        // The long is the same price in millionths: 1.99 × 1 000 000 = 1 990 000.
        StoreForTests.publish("unlim_hint", "1.99 EUR", 1990000L);
        MainActivity main = (MainActivity) GameLauncher.start();
        main.onResult(15, null);
        GameLauncher.idle();
        // The fragment is only found after idling, because the activity adds it when it handles
        // the result above.
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("2131362927_f");
        SwitchPreference hint = settings.findPreference("key_pref_setting_unlim_hint");
        // The title ends with the published price in parentheses, which shows the store's product
        // details reached the switch before it is clicked.
        assertTrue(hint.getTitle().toString(), hint.getTitle().toString().endsWith(" (1.99 EUR)"));

        // The store ends the flow with a purchase whose signature is not the store's.
        StoreForTests.endNextFlowWith(new Purchase("{\"productId\":\"unlim_hint\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "bm90IHRoZSBzdG9yZSdz"));
        // The click starts the billing flow, which ends with the queued purchase; idling lets the
        // purchase callback run on the main looper.
        hint.performClick();
        GameLauncher.idle();
        // Checking the queued purchase was taken proves the flow really ran, so the asserts below
        // test a rejected purchase and not a flow that never started.
        assertFalse(StoreForTests.flowPurchaseWaiting());
        assertTrue(main.billingDataSource.getPurchases().isEmpty());
        assertFalse(params().isUnlimitedHintPurchased());
        assertFalse(pref(main, "key_pref_setting_unlim_hint"));
        assertFalse(hint.isChecked());

        // The settings opened during play hand the request to the main activity's billing; a
        // purchase that the store still holds as pending grants nothing yet.
        StoreForTests.publish("ads_off", "0.99 EUR", 990000L);
        // The new product's details are queried and idled in before its flow, like the first
        // product's were at start-up.
        main.billingDataSource.querySkuDetails();
        GameLauncher.idle();
        StoreForTests.endNextFlowWith(new Purchase("{\"productId\":\"ads_off\",\"purchaseToken\":\"token-2\","
                + "\"purchaseState\":4,\"acknowledged\":false}", "bm90IHRoZSBzdG9yZSdz"));
        SettingsActivity fromPlay = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment playSettings = (SettingsFragment) fromPlay.getSupportFragmentManager().findFragmentByTag("2131362927_f");
        SwitchPreference adsOff = playSettings.findPreference("key_pref_setting_off_interstitial");
        adsOff.performClick();
        GameLauncher.idle();
        assertFalse(StoreForTests.flowPurchaseWaiting());
        assertFalse(params().isInterstitialOffPurchased());
        assertFalse(adsOff.isChecked());
    }

    @Test
    public void comingBackToTheGameTakesAwayWhatTheStoreNoLongerOwns() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        // The banner toggle grants unlimited skips through the game's own restore path.
        EventBus.getDefault().post(new DisableBanners());
        GameLauncher.idle();
        assertTrue(params().isUnlimitedSkipPurchased());
        assertTrue(pref(main, "key_pref_setting_unlim_skip"));

        // A dropped store connection comes back by itself and refreshes what the store owns.
        main.billingDataSource.onBillingServiceDisconnected();
        main.getPurchaseFlow().applyRestoredPurchases(PurchaseListenerTest.products("unlim_skip"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.billingDataSource.connected);
        assertFalse(params().isUnlimitedSkipPurchased());

        EventBus.getDefault().post(new DisableBanners());
        EventBus.getDefault().post(new DisableBanners());
        GameLauncher.idle();
        assertTrue(params().isUnlimitedSkipPurchased());
        // Pausing and resuming the activity makes it ask the store again for what it owns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Polls at most 100 rounds of a 20 ms sleep plus idling, about two seconds, and stops as
        // soon as skips are gone; the asserts after the loop decide the outcome.
        for (int i = 0; i < 100 && params().isUnlimitedSkipPurchased(); i++) {
            Thread.sleep(20);
            GameLauncher.idle();
        }
        assertFalse(params().isUnlimitedSkipPurchased());
        assertFalse(pref(main, "key_pref_setting_unlim_skip"));
    }
}
