/*
 * Receives billing results for the main activity and turns them into game state. handlePurchase
 * grants consumable products as they arrive. applyRestoredPurchases rebuilds owned features from a
 * full product list, clearing them first and then granting each listed id. While the application
 * is not ready, each method stores its input on the activity (pendingPurchases, pendingArgs), and
 * MainActivityTasks type 5 replays those later. Both methods are synchronized on this listener and
 * end by asking a resumed activity to refresh, deferring through refreshPending while a replay is
 * under way.
 */
package com.jalvono.ftdunlim;

import store.AppHolder;
import com.android.billingclient.api.Purchase;
import com.jalvono.android.impl.billing.v7.PurchaseListenerHolder;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.ApplicationBase;
import prefs.PrefsStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PurchaseListener implements PurchaseListenerHolder {
    public final MainActivity activity;

    public PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final synchronized void handlePurchase(Purchase purchase) {
        try {
            // Purchases that are ProductPurchase are not passed to sendPurchasesToTenjin, and a
            // failure there does not stop the grant below.
            if (!(purchase instanceof ProductPurchase)) {
                MainActivity.sendPurchasesToTenjin(this.activity, purchase);
            }
        } catch (Exception unused) {
        }
        List<String> products = purchase.getProducts();
        // A purchase whose product list is null or empty does nothing past the step above.
        if (products != null && !products.isEmpty()) {
            boolean isReady = false;
            try {
                // If the application instance cannot be read or cast, isReady stays false and the
                // products are queued.
                isReady = ((FTDAndroidApplication) ApplicationBase.getInstance(this.activity)).isReady;
            } catch (Exception unused2) {
            }
            // Purchases arriving before the application is ready are queued on the activity
            if (!isReady) {
                if (this.activity.pendingPurchases == null) {
                    this.activity.pendingPurchases = new HashSet<>();
                }
                // Queued ids go into a set, so the same product reported twice before the
                // application is ready is applied once in the later replay.
                this.activity.pendingPurchases.addAll(products);
                return;
            }
            for (String product : products) {
                // Only common_access_pack is granted here. Any other id is logged as an unexpected
                // purchase type with the id in the value, for example unexpPurchT_unlim_hint.
                if (product.equals("common_access_pack")) {
                    GameController gameStateManager = (GameController) this.activity.getData();
                    int purchaseCommonAccessPackCount = ((GameController) this.activity.getData()).getGameData().getPurchaseCommonAccessPackCount();
                    gameStateManager.getClass();
                    // Math.abs keeps the grant positive, so a configured count of -5 grants 5
                    // accesses. When addLockedAccesses returns false, no message is shown and the
                    // purchase is logged as not applied.
                    if (gameStateManager.addLockedAccesses(Math.abs(purchaseCommonAccessPackCount), false, true)) {
                        this.activity.getApp().gameState.sendMessage(this.activity.getApp().gameState.getFormattedString(2131951989, ((GameController) this.activity.getData()).getGameData().getPurchaseCommonAccessPackCount()));
                        GameFragment gameFragment = this.activity.findGameFragment();
                        if (gameFragment != null) {
                            this.activity.runOnUiThread(new UiUpdateRunnable(gameFragment, 13));
                        }
                        this.activity.sendSimpleEvent("stat_user_behaviour", "getAccessVia", "via", "purchaseAccessPack");
                        continue;
                    }
                    this.activity.sendSimpleEvent("stat_game_behaviour", "unexpectedBehaviour", "purch", "notApplyPurchP");
                    continue;
                }
                this.activity.sendSimpleEvent("stat_game_behaviour", "unexpectedBehaviour", "purch", "unexpPurchT_" + product);
            }
            try {
                // Only a resumed activity is refreshed. During a replay from MainActivityTasks,
                // the refresh is deferred by setting refreshPending, which that task runs once at
                // the end.
                if (this.activity.resumed) {
                    if (this.activity.applyingPendingPurchases) {
                        this.activity.refreshPending = true;
                    } else {
                        this.activity.runOnUiThreadSafely();
                    }
                }
            } catch (Exception unused3) {
            }
        }
    }

    /**
     * Treats the list as the complete set of owned products. Pref flags are reset to false first
     * and set again only for ids in the list, so a product missing from the list keeps its pref
     * false. Unknown ids are ignored.
     */
    @Override
    public final synchronized void applyRestoredPurchases(ArrayList list) {
        try {
            if (!((FTDAndroidApplication) ApplicationBase.getInstance(this.activity)).isReady) {
                // Only the latest list is kept while the application is not ready; an earlier
                // pending list is replaced, not merged.
                this.activity.pendingArgs = list;
                return;
            }
            this.activity.pendingArgs = null;
            // The four flags are read before clearPurchases, so the loop can tell a newly owned
            // product from one already owned. That decides whether a suspended purchase is resumed
            // and which subscription event is sent at the end.
            boolean isUnlimitedHintPurchased = ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchased();
            boolean isUnlimitedSkipPurchased = ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchased();
            boolean isInterstitialOffPurchased = ((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchased();
            boolean isNboUserPurchased = ((GameParamsSTO) AppHolder.gameParams.getSto()).isNboUserPurchased();
            ((GameController) this.activity.getData()).clearPurchases();
            PrefsStore prefSettings = (PrefsStore) this.activity.getApp().gameState.getPrefSettings();
            prefSettings.putBoolean("key_pref_setting_all_features", false);
            prefSettings.putBoolean("key_pref_setting_unlim_hint", false);
            prefSettings.putBoolean("key_pref_setting_unlim_skip", false);
            prefSettings.putBoolean("key_pref_setting_off_interstitial", false);
            prefSettings.commit();
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object product = list.get(i);
                i++;
                switch ((String) product) {
                    case "unlim_hint": {
                        ((GameController) this.activity.getData()).purchaseUnlimitedHints();
                        // The suspension is lifted only when unlim_hint was not owned before this
                        // call. If it was already owned, a suspended state is left as it is. The
                        // unlim_skip case follows the same rule.
                        if (!isUnlimitedHintPurchased) {
                            ((GameController) this.activity.getData()).getClass();
                            if (((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchaseSuspended()) {
                                AdTemplate data = (GameController) this.activity.getData();
                                data.getClass();
                                ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedHintPurchaseSuspended(false);
                                ((GameApplication) data.gameState).saveGameParams();
                            }
                        }
                        PrefsStore prefSettings2 = (PrefsStore) this.activity.getApp().gameState.getPrefSettings();
                        prefSettings2.putBoolean("key_pref_setting_unlim_hint", true);
                        prefSettings2.commit();
                        break;
                    }
                    case "unlim_skip": {
                        ((GameController) this.activity.getData()).purchaseUnlimitedSkips();
                        if (!isUnlimitedSkipPurchased) {
                            ((GameController) this.activity.getData()).getClass();
                            if (((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchaseSuspended()) {
                                AdTemplate data = (GameController) this.activity.getData();
                                data.getClass();
                                ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedSkipPurchaseSuspended(false);
                                ((GameApplication) data.gameState).saveGameParams();
                            }
                        }
                        PrefsStore prefSettings3 = (PrefsStore) this.activity.getApp().gameState.getPrefSettings();
                        prefSettings3.putBoolean("key_pref_setting_unlim_skip", true);
                        prefSettings3.commit();
                        break;
                    }
                    case "nbo_user": {
                        ((GameController) this.activity.getData()).purchaseNbo(!isNboUserPurchased);
                        ((GameController) this.activity.getData()).getClass();
                        if (((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchaseSuspended()) {
                            ((GameController) this.activity.getData()).resumeInterstitialOff();
                        }
                        break;
                    }
                    case "ads_off": {
                        ((GameController) this.activity.getData()).purchaseInterstitialOff();
                        if (!isInterstitialOffPurchased) {
                            ((GameController) this.activity.getData()).getClass();
                            if (((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchaseSuspended()) {
                                ((GameController) this.activity.getData()).resumeInterstitialOff();
                            }
                        }
                        PrefsStore prefSettings4 = (PrefsStore) this.activity.getApp().gameState.getPrefSettings();
                        prefSettings4.putBoolean("key_pref_setting_off_interstitial", true);
                        prefSettings4.commit();
                        break;
                    }
                    // all_features sets all four pref keys, so the hint, skip and interstitial
                    // prefs end up true even when their own ids are absent from the list.
                    case "all_features": {
                        ((GameController) this.activity.getData()).purchaseAllFeatures();
                        PrefsStore prefSettings5 = (PrefsStore) this.activity.getApp().gameState.getPrefSettings();
                        prefSettings5.putBoolean("key_pref_setting_all_features", true);
                        prefSettings5.putBoolean("key_pref_setting_unlim_hint", true);
                        prefSettings5.putBoolean("key_pref_setting_unlim_skip", true);
                        prefSettings5.putBoolean("key_pref_setting_off_interstitial", true);
                        prefSettings5.commit();
                        break;
                    }
                    default:
                        break;
                }
            }
            if (isNboUserPurchased) {
                ((GameController) this.activity.getData()).getClass();
                GameController.isNboPurchased();
            }
            MainActivity mainActivity = this.activity;
            try {
                if (mainActivity.resumed) {
                    if (mainActivity.applyingPendingPurchases) {
                        this.activity.refreshPending = true;
                    } else {
                        this.activity.runOnUiThreadSafely();
                    }
                }
            } catch (Exception unused) {
            }
            // The flag read before the clear is compared with isNboPurchased after the loop.
            // subs_start is sent when nbo ownership appears and subs_over when it disappears, each
            // tagged with the purchase number. No event is sent when nothing changed.
            if (!isNboUserPurchased) {
                ((GameController) this.activity.getData()).getClass();
                if (GameController.isNboPurchased()) {
                    this.activity.sendSimpleEvent("stat_user_behaviour", "nbo", "subs_start",
                            "num_" + ((GameParamsSTO) AppHolder.gameParams.getSto()).getNboPurchaseNumber());
                    return;
                }
            }
            if (isNboUserPurchased) {
                ((GameController) this.activity.getData()).getClass();
                if (!GameController.isNboPurchased()) {
                    this.activity.sendSimpleEvent("stat_user_behaviour", "nbo", "subs_over",
                            "num_" + ((GameParamsSTO) AppHolder.gameParams.getSto()).getNboPurchaseNumber());
                }
            }
        } catch (Exception unused2) {
        }
    }
}
