/*
 * Connects the reward store to installed apps, persistence and reporting. grantReward puts an app
 * into waiting, saves, and then sends a wait request. reportRewardedApps later moves each waiting
 * app that the config store lists as installed into rewarded and saves. It then sends analytics
 * events and promo requests for those apps. Both operations undo their in-memory change when
 * saveRewardData fails. rewardData, app, storage and gson are used without null checks, while the
 * AdIdLoader field listener is optional.
 */
package com.jalvono.common.coins;

import ad.manager.AdStateListener;
import com.google.gson.Gson;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;
import prefs.ConfigStore;
import prefs.PrefsStore;
import ads.manager.AdIdLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RewardManager
{
    public RewardData rewardData;
    public PrefsStore storage;
    public ConfigStore app;
    public AdIdLoader listener;
    public AdStateListener activity;
    public Gson gson;

    public final void reportRewardedApps() {
        Collection<String> installedIds = null;
        Map<String, RewardData.RewardAppData> entryDataToReport = null;
        ConfigStore apps = app;
        // Iterates over a copy because moveToRewarded removes entries from the waiting map inside
        // the loop; walking the live entry set would throw ConcurrentModificationException.
        Set<Map.Entry<String, RewardData.RewardAppData>> waiting = new HashSet<>(rewardData.getWaiting().entrySet());
        final RewardType defaultRewardType = RewardType.UNKNOWN;
        for (Map.Entry<String, RewardData.RewardAppData> es : waiting) {
            // The installed id list is loaded lazily, at most once, and only when something is
            // waiting.
            if (installedIds == null)
                installedIds = apps.loadIds();
            String app = es.getKey();
            if (installedIds.contains(app)) {
                if (entryDataToReport == null)
                    entryDataToReport = new HashMap<>();
                RewardData.RewardAppData rw = es.getValue();
                // Entries saved without a title get the app title from the config store; the
                // shared entry object is changed, so the title is also what gets saved.
                if (rw.getTitle() == null)
                    rw.setTitle(apps.getAppTitle(app));
                entryDataToReport.put(app, rw);
                rewardData.moveToRewarded(app);
            }
        }


        // When the save fails, the moved entries go back to waiting so they are reported later.
        if (entryDataToReport != null && !entryDataToReport.isEmpty() && !saveRewardData()) {
            // Each entry goes back from rewarded to waiting as the same object, titles filled in
            // above included, and nothing is sent in this pass.
            for (Map.Entry<String, RewardData.RewardAppData> back : entryDataToReport.entrySet()) {
                rewardData.getRewarded().remove(back.getKey());
                rewardData.getWaiting().put(back.getKey(), back.getValue());
            }
            return;
        }

        // The activity field is cast to FTDLikeMainActivity for each event; any failure there, a
        // failed cast or a null activity included, is swallowed per app so the remaining apps are
        // still reported.
        final AdStateListener listener = activity;
        if (entryDataToReport != null && !entryDataToReport.isEmpty()) {
            for (Map.Entry<String, RewardData.RewardAppData> dataEntry : entryDataToReport.entrySet()) {
                RewardData.RewardAppData data = dataEntry.getValue();
                try {// данные для sendNestedEvent
                    String app = dataEntry.getKey();
                    // Nested event: common holds where and appId, by_where maps the where value to
                    // the app id, and by_reward_type holds the type key, which is UNKNOWN's key
                    // when no type has the stored code.
                    HashMap installEvent = new HashMap();
                    Map<String, String> eventCommon = new HashMap<>();
                    eventCommon.put("where", data.getWhere());
                    eventCommon.put("appId", app);
                    installEvent.put("common", eventCommon);
                    Map<String, String> eventWhereCommon = new HashMap<>();
                    eventWhereCommon.put(data.getWhere(), app);
                    installEvent.put("by_where", eventWhereCommon);
                    Map<String, String> eventRewardTypeCommon = new HashMap<>();
                    eventRewardTypeCommon.put("type", data.getRewardTypeE(defaultRewardType).key);
                    installEvent.put("by_reward_type", eventRewardTypeCommon);
                    ((FTDLikeMainActivity)listener).sendNestedEvent("self_promo", installEvent, "install");
                } catch (Exception e1) {}
            }

            // Promo requests go out only when this loader is set, after all analytics events, one
            // per app, each with the config store's package id.
            final AdIdLoader adIdLoader = this.listener;
            if (adIdLoader != null)
            {
                for (Map.Entry<String, RewardData.RewardAppData> dataEntry : entryDataToReport.entrySet())
                {
                    RewardData.RewardAppData data = dataEntry.getValue();
                    try
                    {
                        adIdLoader.sendPromoRequest(apps.getPackageId(), data.getWhere(), dataEntry.getKey());
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * True for any app id missing from rewarded, including one that is only waiting.
     */
    public final boolean isNotRewarded(final String app)
    {
        return !rewardData.getRewarded().containsKey(app);
    }

    /**
     * True when the app is waiting for its reward or has been rewarded.
     */
    public final boolean isTracked(final String app)
    {
        return rewardData.getRewarded().containsKey(app) || rewardData.getWaiting().containsKey(app);
    }

    /**
     * Serializes the whole RewardData with Gson under one preference key and commits; any
     * exception gives false, which both callers use to roll back.
     */
    public final boolean saveRewardData()
    {
        PrefsStore rewardPrefs = storage;
        try{

            String newValue = gson.toJson(rewardData);
            rewardPrefs.putString("reward_data_key", newValue);
            rewardPrefs.commit();
            return true;
        }catch (Exception e){}
        return false;
    }

    /**
     * Returns 1 when the app is already rewarded, 0 once the wait entry is saved, and 2 when the
     * save fails. An app that is already waiting is not refused: its entry is overwritten with the
     * new values and type NOTHING.
     */
    public final int grantReward(final int rewardCoins, final String appId, final String title, String where)
    {
        if (!isNotRewarded(appId)) {
            return 1;
        }

        rewardData.waitForReward(appId, rewardCoins, title, where, RewardType.NOTHING);

        if (saveRewardData()) {
            // The wait request follows a successful save only, and its failure does not change the
            // result 0.
            AdIdLoader adIdLoader = listener;
            if (adIdLoader != null) {
                try {
                    adIdLoader.sendWaitRequest(app.getPackageId(), appId, where);
                } catch (Exception e) {}
            }
            return 0;
        } else {
            // Removes the app from waiting, so result 2 leaves no new wait entry in memory.
            rewardData.revertWait(appId);
        }

        return 2;
    }
}
