/*
 * Runs deferred work for the main activity, posted as a Runnable whose type code picks one branch.
 * Types 0 and 1 reset the current level's saved progress and then either restart the level or go
 * back. Types 2 and 3 answer the tutorial question yes or no, and type 4 runs the default back
 * handling. Type 5 replays purchases that PurchaseListener queued and sets up funnel tracking,
 * type 6 resumes billing, UI refresh and ad state, and any other type refreshes the menu, game
 * state and the current fragments. Most steps sit in their own try block, so a failure skips only
 * that step.
 */
package com.jalvono.ftdunlim;

import ads.manager.AdManager;
import ads.manager.AdSession;
import ads.unit.AdUnit;
import store.AppHolder;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.storage.sto.LevelsProgressSTO;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.ApplicationBase;
import com.jalvono.ftdunlim.template.TimedTask;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Selects the branch in run: 0 to 6 have cases, and all other values go to default.
 */
public final class MainActivityTasks implements Runnable {
    public final int type;
    public final MainActivity activity;

    public MainActivityTasks(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.type) {
            case 0: {
                // Reset the current level's progress and restart it
                SettingsFragment settingsFragment = MainActivity.sharedFragmentHelper;
                GameFragment levelFragment = activity.findGameFragment();
                if (levelFragment != null) {
                    // resetLevel changes the shared progress record, and the statusStorage save
                    // writes it out. A failed save is ignored, so the level still restarts with
                    // the in-memory reset.
                    AdTemplate data = (GameController) levelFragment.getData();
                    int i = levelFragment.levelId;
                    data.getClass();
                    ((LevelsProgressSTO) AppHolder.levelsProgress.getSto()).resetLevel(i);
                    GameApplication gameCore = (GameApplication) data.gameState;
                    gameCore.getClass();
                    try {
                        gameCore.statusStorage.save(AppHolder.levelsProgress);
                    } catch (Exception unused) {
                    }
                    // The old trail is cleared before startLevel begins the level again.
                    // restartPending is reset only after the restart, and then showExitOffer is
                    // called.
                    levelFragment.clearTrail();
                    levelFragment.startLevel();
                    levelFragment.restartPending = false;
                    levelFragment.showExitOffer();
                }
                return;
            }
            case 1: {
                // Reset the current level's progress and leave it
                SettingsFragment settingsFragment2 = MainActivity.sharedFragmentHelper;
                GameFragment levelFragment2 = activity.findGameFragment();
                if (levelFragment2 != null) {
                    AdTemplate data2 = (GameController) levelFragment2.getData();
                    int i = levelFragment2.levelId;
                    data2.getClass();
                    ((LevelsProgressSTO) AppHolder.levelsProgress.getSto()).resetLevel(i);
                    GameApplication gameCore2 = (GameApplication) data2.gameState;
                    gameCore2.getClass();
                    try {
                        gameCore2.statusStorage.save(AppHolder.levelsProgress);
                    } catch (Exception unused2) {
                    }
                }
                // This call sits outside the null check, so type 1 always navigates back, whether
                // or not a reset happened.
                activity.onBackPressed();
                return;
            }
            case 2: {
                SettingsFragment settingsFragment3 = MainActivity.sharedFragmentHelper;
                GameFragment levelFragment3 = activity.findGameFragment();
                if (levelFragment3 != null) {
                    // true is the yes answer; type 3 passes false for no.
                    levelFragment3.onTutorialAnswer(true);
                }
                return;
            }
            case 3: {
                SettingsFragment settingsFragment4 = MainActivity.sharedFragmentHelper;
                GameFragment levelFragment4 = activity.findGameFragment();
                if (levelFragment4 != null) {
                    levelFragment4.onTutorialAnswer(false);
                }
                return;
            }
            case 4:
                MainActivity.defaultBackPressed(activity);
                return;
            case 5:
                // Apply purchases that arrived before the application was ready
                try {
                    // While this flag is set, PurchaseListener sets refreshPending instead of
                    // refreshing at once. The many updates below therefore lead to at most one
                    // runOnUiThreadSafely call at the end.
                    activity.applyingPendingPurchases = true;
                    activity.refreshPending = false;
                    if (activity.pendingPurchases != null) {
                        // The field is nulled before the products are applied, so this queue is
                        // handled once, and a later run of this task finds nothing to replay.
                        HashSet hashSet = new HashSet<>(activity.pendingPurchases);
                        activity.pendingPurchases = null;
                        activity.addToPurchases(new ArrayList<>(hashSet));
                    }
                    if (activity.pendingArgs != null) {
                        // pendingArgs holds the most recent restore list that
                        // applyRestoredPurchases stored while the application was not ready. It is
                        // copied and cleared before the replay.
                        ArrayList arrayList = new ArrayList<>(activity.pendingArgs);
                        activity.pendingArgs = null;
                        activity.getPurchaseFlow().applyRestoredPurchases(arrayList);
                    }
                    activity.applyingPendingPurchases = false;
                    // A refresh requested during the replay runs here once, and only if the
                    // activity is resumed.
                    if (activity.refreshPending) {
                        activity.refreshPending = false;
                        if (activity.resumed) {
                            activity.runOnUiThreadSafely();
                        }
                    }
                } catch (Exception unused3) {
                } finally {
                    // finally resets both flags even when applying throws, so purchases that
                    // arrive later are not left waiting for a refresh that never comes.
                    activity.applyingPendingPurchases = false;
                    activity.refreshPending = false;
                }
                try {
                    // The funnel tracker gets the activity's server info and reloads saved
                    // funnels. Pending funnels are sent only when isConnected reports a
                    // connection.
                    FunnelTracker funnelTracker = activity.getApp().gameState.funnelTracker;
                    activity.config.getClass();
                    ServerInfo serverInfo = activity.getServerInfo();
                    funnelTracker.host = "";
                    funnelTracker.serverInfo = serverInfo;
                    activity.getApp().gameState.funnelTracker.loadSavedFunnels();
                    if (activity.isConnected()) {
                        activity.getApp().gameState.funnelTracker.flushPending(false);
                    }
                } catch (Exception unused4) {
                }
                return;
            case 6: {
                // Resume billing, ads and tracking when the activity comes back
                System.currentTimeMillis();
                System.currentTimeMillis();
                if (activity.resetPending) {
                    try {
                        // The reset flag is cleared inside the posted lambda, so it stays set
                        // until that code runs on the main thread.
                        activity.getApp().runOnMainThread(() -> {
                            // After a progress reset during play, the game screen is left for home.
                            activity.resetPending = false;
                            activity.showFragmentById(345872987, false);
                        });
                    } catch (Exception unused5) {
                    }
                }
                System.currentTimeMillis();
                try {
                    // Errors from resume are printed and otherwise ignored, so the UI refresh and
                    // the later steps still run.
                    BillingDataSource billingDataSource = activity.billingDataSource;
                    if (billingDataSource != null) {
                        try {
                            billingDataSource.resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception unused6) {
                }
                System.currentTimeMillis();
                try {
                    activity.runOnUiThreadSafely();
                } catch (Exception unused7) {
                }
                AdManager adManager = activity.showManager;
                if (adManager != null) {
                    try {
                        AdSession session = adManager.session;
                        if (session != null) {
                            ArrayList adapters = (ArrayList) session.adapters;
                            int size = adapters.size();
                            int i2 = 0;
                            while (i2 < size) {
                                Object adapter = adapters.get(i2);
                                i2++;
                                AdUnit adUnit = (AdUnit) adapter;
                                try {
                                    adUnit.getClass();
                                } catch (Exception unused8) {
                                }
                            }
                        }
                    } catch (Exception unused9) {
                    }
                }
                System.currentTimeMillis();
                ApplicationBase instance = ApplicationBase.getInstance(activity);
                // ensureTenjin runs only if the cast to FTDAndroidApplication and the appComponent
                // access succeed; a failure in either skips it.
                try {
                    ((FTDAndroidApplication) instance).appComponent.getClass();
                    instance.ensureTenjin();
                } catch (Exception unused10) {
                }
                return;
            }
            default:
                try {
                    // currentFragment and sharedFragmentHelper each run only when set, after
                    // hideNboMenuItem and updateGameState. One exception ends the rest of this
                    // chain.
                    SettingsFragment settingsFragment5 = MainActivity.sharedFragmentHelper;
                    activity.hideNboMenuItem();
                    activity.updateGameState();
                    TimedTask currentFragment = activity.currentFragment;
                    if (currentFragment != null) {
                        currentFragment.run();
                    }
                    SettingsFragment sharedFragmentHelper = MainActivity.sharedFragmentHelper;
                    if (sharedFragmentHelper != null) {
                        sharedFragmentHelper.run();
                    }
                } catch (Exception unused11) {
                }
                return;
        }
    }
}
