package com.jalvono.ftdunlim;

import static org.junit.Assert.*;

import android.app.Activity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import com.android.billingclient.api.StoreForTests;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    @Before
    public void freshStore() {
        StoreForTests.clear();
        BillingDataSource.instance = null;
    }

    @Test
    public void explore() throws Exception {
        StoreForTests.publish("unlim_hint", "1.99 EUR", 1990000L);
        MainActivity main = (MainActivity) GameLauncher.start();
        BillingDataSource source = main.billingDataSource;
        System.out.println("connected=" + source.connected + " purchases=" + source.getPurchases()
                + " prices=" + ((GameController) main.getData()).skuDetails);
        main.onResult(15, null);
        GameLauncher.idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("2131362927_f");
        System.out.println("settings=" + settings);
        SwitchPreference hint = settings.findPreference("key_pref_setting_unlim_hint");
        System.out.println("hint=" + hint + " checked=" + hint.isChecked());
        StoreForTests.endNextFlowWith(new com.android.billingclient.api.Purchase("{\"productId\":\"unlim_hint\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        hint.performClick();
        GameLauncher.idle();
        System.out.println("after click checked=" + hint.isChecked() + " flow=" + source.billingFlowActive.getValue() + " purchases=" + source.getPurchases()
                + " hintPref=" + ((prefs.PrefsStore) main.getApp().gameState.getPrefSettings()).preferences.getBoolean("key_pref_setting_unlim_hint", false)
                + " hint=" + ((com.jalvono.ftdunlim.storage.sto.GameParamsSTO) store.AppHolder.gameParams.getSto()).isUnlimitedHintPurchased());
    }
}
