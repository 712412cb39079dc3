/*
 * Robolectric tests that hand product id lists straight to the game, through the PurchaseListener
 * from main.getPurchaseFlow() and through MainActivity.addToPurchases, and check params,
 * preferences, settings switches and counters. A restore acts as the full list of what is owned:
 * listed products are granted and unlisted ones removed, while an already owned product adds
 * nothing to the purchase counter. The second test clears the application's isReady flag, so both
 * calls hold their lists in the activity until a MainActivityTasks run after the flag is set
 * applies them. The billing singleton is cleared before and after each test so every test starts
 * with new billing.
 */
package com.jalvono.ftdunlim;

import static com.jalvono.ftdunlim.PurchaseFlowTest.params;
import static com.jalvono.ftdunlim.PurchaseFlowTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.SwitchPreference;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import com.jalvono.ftdunlim.template.ApplicationBase;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the game grants for the products that billing hands to its PurchaseListener. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListenerTest {

    @Before
    @After
    public void freshBilling() {
        // Without this the next GameLauncher.start could reuse billing bound to an activity from
        // another test.
        BillingDataSource.instance = null;
    }

    /**
     * Copies into an ArrayList, which is the type these tests hand on; PurchaseFlowTest uses it
     * too.
     */
    static ArrayList<String> products(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void restoredPurchasesSetEachFeatureAndItsSwitch() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        main.onResult(15, null);
        GameLauncher.idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("2131362927_f");
        PurchaseListener listener = main.getPurchaseFlow();

        listener.applyRestoredPurchases(products("all_features"));
        GameLauncher.idle();
        assertTrue(GameController.isAllFeaturesBought());
        // Each key is checked twice: in the stored preferences and on the visible switch, so both
        // paths from the listener are covered.
        for (String key : new String[]{"key_pref_setting_all_features", "key_pref_setting_unlim_hint",
                "key_pref_setting_unlim_skip", "key_pref_setting_off_interstitial"}) {
            assertTrue(key, pref(main, key));
            assertTrue(key, ((SwitchPreference) settings.findPreference(key)).isChecked());
        }

        // A newly owned feature lifts its suspension; what the list leaves out is taken away.
        params().setUnlimitedHintPurchaseSuspended(true);
        // Only nbo_user is newly owned here, so the counter must rise by exactly one, for example
        // from 3 to 4.
        int nboPurchases = params().getNboPurchaseNumber();
        listener.applyRestoredPurchases(products("unlim_hint", "nbo_user"));
        GameLauncher.idle();
        assertFalse(GameController.isAllFeaturesBought());
        assertFalse(pref(main, "key_pref_setting_all_features"));
        assertFalse(pref(main, "key_pref_setting_unlim_skip"));
        assertFalse(((SwitchPreference) settings.findPreference("key_pref_setting_unlim_skip")).isChecked());
        assertTrue(params().isUnlimitedHintPurchased());
        assertFalse(params().isUnlimitedHintPurchaseSuspended());
        assertTrue(((SwitchPreference) settings.findPreference("key_pref_setting_unlim_hint")).isChecked());
        assertEquals(nboPurchases + 1, params().getNboPurchaseNumber());
        // An owned switch stays on when tapped: no purchase, and here no suspension either.
        SwitchPreference hintSwitch = settings.findPreference("key_pref_setting_unlim_hint");
        // Features are not suspendable in this game data, so the click result depends only on the
        // switch being owned.
        assertFalse(((GameController) main.getData()).getGameData().isPurchasedFeaturesSuspendable());
        hintSwitch.performClick();
        GameLauncher.idle();
        assertTrue(hintSwitch.isChecked());
        assertTrue(pref(main, "key_pref_setting_unlim_hint"));

        // Restoring what is already owned counts no new purchase.
        listener.applyRestoredPurchases(products("nbo_user", "ads_off"));
        assertEquals(nboPurchases + 1, params().getNboPurchaseNumber());
        assertTrue(GameController.isNboPurchased());
        assertTrue(params().isInterstitialOffPurchased());
        assertTrue(pref(main, "key_pref_setting_off_interstitial"));
        assertFalse(params().isUnlimitedHintPurchased());
    }

    @Test
    public void purchasesArrivingBeforeTheGameIsReadyAreAppliedOnceItIs() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        // The pack size is read from the game data and taken as an absolute value; it must be
        // positive so the later sum shows a real grant.
        int pack = Math.abs(((GameController) main.getData()).getGameData().getPurchaseCommonAccessPackCount());
        assertTrue(pack > 0);
        int before = GameController.getLockedAccessesCount();
        ApplicationBase app = ApplicationBase.getInstance(main);

        // With the flag off, neither call below may change counts or params; both lists are held
        // instead.
        app.isReady = false;
        main.addToPurchases(products("common_access_pack"));
        main.getPurchaseFlow().applyRestoredPurchases(products("ads_off"));
        assertEquals(before, GameController.getLockedAccessesCount());
        assertFalse(params().isInterstitialOffPurchased());

        app.isReady = true;
        // After the flag is set, running the tasks applies both held lists and nulls
        // pendingPurchases and pendingArgs; with 2 accesses before and a pack of 3 the count
        // becomes 5.
        new MainActivityTasks(main, 5).run();
        GameLauncher.idle();
        assertNull(main.pendingPurchases);
        assertNull(main.pendingArgs);
        assertTrue(params().isInterstitialOffPurchased());
        assertEquals(before + pack, GameController.getLockedAccessesCount());
        // The toast must mention the pack size, so the player is told how many accesses were
        // added.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(String.valueOf(pack)));

        // A single purchase grants only the consumable pack.
        main.addToPurchases(products("unlim_hint"));
        assertFalse(params().isUnlimitedHintPurchased());
        assertEquals(before + pack, GameController.getLockedAccessesCount());
    }
}
