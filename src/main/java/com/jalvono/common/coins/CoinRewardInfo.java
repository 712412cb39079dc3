/*
 * Mutable holder for one reward offer: coin amount, texts, links and package name.
 */
package com.jalvono.common.coins;

public final class CoinRewardInfo {
    public int rewardAmount;
    public String title;
    public String description;
    public String iconUrl;
    public String actionUrl;
    public String packageName;
}
