/*
 * Keeps two maps keyed by app id: apps waiting for a reward and apps already rewarded.
 * waitForReward creates an entry in waiting. moveToRewarded moves it to rewarded, and revertWait
 * drops it. Both maps are returned directly, so callers may also edit them. The nested
 * RewardAppData stores its reward type as the enum's int code and turns it back into a RewardType
 * when read.
 */
package com.jalvono.common.coins;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;

public class RewardData implements IMarkerGsonSerializable
{
    private Map<String, RewardAppData> rewarded = new HashMap<>();
    private Map<String, RewardAppData> waiting = new HashMap<>();

    public Map<String, RewardAppData> getRewarded() {
        return rewarded;
    }

    public Map<String, RewardAppData> getWaiting() {
        return waiting;
    }

    /**
     * Does nothing when the app is not in waiting; otherwise the same entry object moves across
     * and replaces any rewarded entry with that id.
     */
    public void moveToRewarded(String app)
    {
        RewardAppData a = waiting.remove(app);
        if (a != null)
            rewarded.put(app, a);
    }

    public void revertWait(String app)
    {
        waiting.remove(app);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Replaces any earlier waiting entry for the same app id.
     */
    public void waitForReward(String appId, int rewardCoins, String title, String where, RewardType type)
    {
        waiting.put(appId, new RewardAppData(rewardCoins, title, where, type));
    }

    public static class RewardAppData implements IMarkerGsonSerializable
    {
        int reward;
        String title;
        String where;
        int rewardType;

        public RewardAppData(int reward, String title, String where, RewardType type) {
            this.reward = reward;
            this.title = title;
            this.where = where;
            this.rewardType = type.code;
        }

        public int getReward() {
            return reward;
        }

        public int getRewardType() {
            return rewardType;
        }

        /**
         * Linear scan over the enum constants by code: a stored code 2 yields ADS_OFF, and a code
         * that no constant has returns the given default.
         */
        public RewardType getRewardTypeE(RewardType _default)
        {
            int rewardTypeCode = getRewardType();
            for (RewardType type : RewardType.values())
            {
                if (type.code == rewardTypeCode)
                    return type;
            }
            return _default;
        }

        public String getTitle() {
            return title;
        }

        public String getWhere() {
            return where;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
