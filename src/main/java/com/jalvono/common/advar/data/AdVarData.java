/*
 * Carries the app-wide ad configuration: server lists, interstitial pacing and limit settings,
 * delays, coefficients, per-network app keys and per-placement ad blocks. The typed constructor
 * flattens its enum arguments into strings: the manager and call types through their key, and the
 * key and block maps through the code of each AdNetwork or PromoPlacement. Readers convert back
 * the same way, so getAppKey and getAdBlock(PromoPlacement) look entries up by code. After
 * loading, setLostValues fills gaps from a previous config and resolveAliases lets blocks borrow
 * the parts of the block they alias; both change this object in place.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.ServerInfo;

import ads.AdNetwork;
import ads.CacheMode;
import ads.PreloadTrigger;
import ads.PromoPlacement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdVarData implements IMarkerGsonSerializable {
    /** Ids */
    private String appId;

    /**
     * setLostValues does not touch this field, so a loaded config keeps its own version even when
     * that version is 0.
     */
    private int version;

    /**
     * Server lists are replaced from prevData only when null, so an empty downloaded list is kept.
     */
    private List<ServerInfo> adVarServers;
    private List<ServerInfo> adVarStatServers;

    /**
     * Stored as the CacheMode key string rather than as the enum.
     */
    private String interstitialMgrType;

    /**
     * Key string of the PreloadTrigger passed to the constructor.
     */
    private String interstitialCallType;

    /** Interstitial call limits */
    private boolean isCallInterstitialLimitsOn;
    private int callInterstitialFromLevelNumber;
    private int callInterstitialByTimePeriodSec;
    private int callInterstitialByEndLevelOverCount;

    /**
     * setLostValues leaves these promo and limit flags as loaded, so a download with false
     * overrides an earlier true.
     */
    private boolean isPromoAffectedByCallInterstitialLimits;
    private boolean isPromoCauseCallInterstitialLimit;
    private boolean isCallInterstitialLimitAffectAdsStatistic;
    private boolean isPromoLimitedLikeInterstitial;
    private boolean isPromoCauseLimitLikeInterstitial;
    private boolean isExitPromoIgnoreInterstitialAdsOff;

    private int maxAttemptsToLoadAnother;
    private int maxAttemptsToLoadAnotherRewardedVideo;

    /** Delays in milliseconds */
    private int minDelayFromLastAdStartMs;
    private int minDelayFromLastAdStopMs;
    private int minDelayBetweenCacheAttemptsMs;
    private int minDelayBetweenCacheAttemptsRewardedMs;
    private int checkVersionOffsetByNetworkChangeMs;

    /** Monetary coeffs */
    private float monetaryCoeffIfWasMonetary;
    private float nonmonetaryCoeffIfWasMonetary;

    /** Ad network keys */
    private Map<String, AdAppKey> keys;

    /** Blocks */
    private Map<String, AdBlock> blocks;

    private boolean prvtIntstInGp;

    private boolean loadAnthrAdIfFail;
    private boolean loadAnotherRewardedVideoIfFail;

    /** Pause show interstitial */
    private int pauseShowInterstitialMin;
    /**
     * setLostValues fills min and max independently, so one can come from the download and the
     * other from prevData.
     */
    private int pauseShowInterstitialMax;

    /** Blank banner */
    private String blankBannerType;
    private String blankBannerUrl;

    /**
     * Read through usePcBanners() rather than an is-getter; like the other booleans, setLostValues
     * does not merge it.
     */
    private boolean usePcBanners;

    /**
     * Leaves every field at its default (null, zero, false), which is the state setLostValues
     * treats as missing.
     */
    public AdVarData() {
    }

    public AdVarData(String appId, int version, List<ServerInfo> adVarServers, List<ServerInfo> adVarStatServers, CacheMode interstitialMgrType, PreloadTrigger interstitialCallType,
                     boolean isCallInterstitialLimitsOn, int callInterstitialFromLevelNumber, int callInterstitialByTimePeriodSec, int callInterstitialByEndLevelOverCount,
                     boolean isPromoAffectedByCallInterstitialLimits, boolean isPromoCauseCallInterstitialLimit, boolean isCallInterstitialLimitAffectAdsStatistic,
                     boolean isPromoLimitedLikeInterstitial, boolean isPromoCauseLimitLikeInterstitial, boolean isExitPromoIgnoreInterstitialAdsOff,
                     int maxAttemptsToLoadAnother, int maxAttemptsToLoadAnotherRewardedVideo, int minDelayFromLastAdStartMs, int minDelayFromLastAdStopMs,
                     int minDelayBetweenCacheAttemptsMs, int minDelayBetweenCacheAttemptsRewardedMs,
                     int checkVersionOffsetByNetworkChangeMs,
                     float monetaryCoeffIfWasMonetary, float nonmonetaryCoeffIfWasMonetary,
                     Map<AdNetwork, AdAppKey> appKeys,
                     Map<PromoPlacement, AdBlock> blocks, boolean prvtIntstInGp,
                     boolean loadAnthrAdIfFail,
                     boolean loadAnotherRewardedVideoIfFail,
                     int pauseShowInterstitialMin,
                     int pauseShowInterstitialMax,
                     String blankBannerType, String blankBannerUrl,
                     boolean usePcBanners) {
        this.appId = appId;
        this.version = version;
        this.adVarServers = adVarServers;
        this.adVarStatServers = adVarStatServers;
        // Dereferences both enums, so passing null for interstitialMgrType or interstitialCallType
        // throws NullPointerException.
        this.interstitialMgrType = interstitialMgrType.key;
        this.interstitialCallType = interstitialCallType.key;
        this.isCallInterstitialLimitsOn = isCallInterstitialLimitsOn;
        this.callInterstitialFromLevelNumber = callInterstitialFromLevelNumber;
        this.callInterstitialByTimePeriodSec = callInterstitialByTimePeriodSec;
        this.callInterstitialByEndLevelOverCount = callInterstitialByEndLevelOverCount;
        this.isPromoAffectedByCallInterstitialLimits = isPromoAffectedByCallInterstitialLimits;
        this.isPromoCauseCallInterstitialLimit = isPromoCauseCallInterstitialLimit;
        this.isCallInterstitialLimitAffectAdsStatistic = isCallInterstitialLimitAffectAdsStatistic;
        this.isPromoLimitedLikeInterstitial = isPromoLimitedLikeInterstitial;
        this.isPromoCauseLimitLikeInterstitial = isPromoCauseLimitLikeInterstitial;
        this.isExitPromoIgnoreInterstitialAdsOff = isExitPromoIgnoreInterstitialAdsOff;
        this.maxAttemptsToLoadAnother = maxAttemptsToLoadAnother;
        this.maxAttemptsToLoadAnotherRewardedVideo = maxAttemptsToLoadAnotherRewardedVideo;
        this.minDelayFromLastAdStartMs = minDelayFromLastAdStartMs;
        this.minDelayFromLastAdStopMs = minDelayFromLastAdStopMs;
        this.minDelayBetweenCacheAttemptsMs = minDelayBetweenCacheAttemptsMs;
        this.minDelayBetweenCacheAttemptsRewardedMs = minDelayBetweenCacheAttemptsRewardedMs;
        this.checkVersionOffsetByNetworkChangeMs = checkVersionOffsetByNetworkChangeMs;
        this.monetaryCoeffIfWasMonetary = monetaryCoeffIfWasMonetary;
        this.nonmonetaryCoeffIfWasMonetary = nonmonetaryCoeffIfWasMonetary;
        // Both maps are rebuilt with string-code keys; a null input leaves the field null, and
        // every reader checks for that before use.
        this.keys = makeKeys(appKeys);
        this.blocks = makeBlocks(blocks);
        this.prvtIntstInGp = prvtIntstInGp;
        this.loadAnthrAdIfFail = loadAnthrAdIfFail;
        this.loadAnotherRewardedVideoIfFail = loadAnotherRewardedVideoIfFail;
        this.pauseShowInterstitialMin = pauseShowInterstitialMin;
        this.pauseShowInterstitialMax = pauseShowInterstitialMax;
        this.blankBannerType = blankBannerType;
        this.blankBannerUrl = blankBannerUrl;
        this.usePcBanners = usePcBanners;
    }

    /**
     * String-keyed lookup used by resolveAliases, where the alias is already a stored key; returns
     * null when there are no blocks or no such key.
     */
    private AdBlock getAdBlock(String key) {
        if (blocks == null) {
            return null;
        }

        AdBlock result = blocks.get(key);
        return result;
    }

    /**
     * Copies the entries into a new HashMap keyed by each placement's code; if two placements
     * shared a code, the one iterated last would keep the slot.
     */
    private Map<String, AdBlock> makeBlocks(Map<PromoPlacement, AdBlock> srcBlocks) {
        if (srcBlocks == null) {
            return null;
        }

        Map<String, AdBlock> result = new HashMap<>();
        for (Map.Entry<PromoPlacement, AdBlock> src : srcBlocks.entrySet()) {
            result.put(src.getKey().code, src.getValue());
        }

        return result;
    }

    /**
     * Same conversion as makeBlocks for the per-network keys: an entry for a network whose code is
     * "x" is stored under "x" and later found by getAppKey for that network.
     */
    private Map<String, AdAppKey> makeKeys(Map<AdNetwork, AdAppKey> srcKeys) {
        if (srcKeys == null) {
            return null;
        }

        Map<String, AdAppKey> result = new HashMap<>();
        for (Map.Entry<AdNetwork, AdAppKey> src : srcKeys.entrySet()) {
            result.put(src.getKey().code, src.getValue());
        }

        return result;
    }

    /**
     * Returns null when the block map is missing, the placement is null, or the placement has no
     * block.
     */
    public AdBlock getAdBlock(PromoPlacement promoPlacement) {
        if (blocks == null || promoPlacement == null) {
            return null;
        }

        return blocks.get(promoPlacement.code);
    }

    public List<ServerInfo> getAdVarServers() {
        return adVarServers;
    }

    public List<ServerInfo> getAdVarStatServers() {
        return adVarStatServers;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Looks the key up by the network's code, matching how makeKeys stored it; returns null when
     * there is no map, the network is null, or the code is unknown.
     */
    public AdAppKey getAppKey(AdNetwork adNetwork) {
        if (keys == null || adNetwork == null) {
            return null;
        }

        return keys.get(adNetwork.code);
    }

    public String getBlankBannerType() {
        return blankBannerType;
    }

    public String getBlankBannerUrl() {
        return blankBannerUrl;
    }

    /**
     * Returns the live string-keyed map itself, so edits made through it change this config.
     */
    public Map<String, AdBlock> getBlocks() {
        return blocks;
    }

    public int getCallInterstitialByEndLevelOverCount() {
        return callInterstitialByEndLevelOverCount;
    }

    public int getCallInterstitialByTimePeriodSec() {
        return callInterstitialByTimePeriodSec;
    }

    public int getCallInterstitialFromLevelNumber() {
        return callInterstitialFromLevelNumber;
    }

    public int getCheckVersionOffsetByNetworkChangeMs() {
        return checkVersionOffsetByNetworkChangeMs;
    }

    public String getInterstitialCallType() {
        return interstitialCallType;
    }

    public String getInterstitialMgrType() {
        return interstitialMgrType;
    }

    public int getMaxAttemptsToLoadAnother() {
        return maxAttemptsToLoadAnother;
    }

    public int getMaxAttemptsToLoadAnotherRewardedVideo() {
        return maxAttemptsToLoadAnotherRewardedVideo;
    }

    public int getMinDelayBetweenCacheAttemptsMs() {
        return minDelayBetweenCacheAttemptsMs;
    }

    public int getMinDelayBetweenCacheAttemptsRewardedMs() {
        return minDelayBetweenCacheAttemptsRewardedMs;
    }

    public int getMinDelayFromLastAdStartMs() {
        return minDelayFromLastAdStartMs;
    }

    public int getMinDelayFromLastAdStopMs() {
        return minDelayFromLastAdStopMs;
    }

    public float getMonetaryCoeffIfWasMonetary() {
        return monetaryCoeffIfWasMonetary;
    }

    public float getNonmonetaryCoeffIfWasMonetary() {
        return nonmonetaryCoeffIfWasMonetary;
    }

    public int getPauseShowInterstitialMax() {
        return pauseShowInterstitialMax;
    }

    public int getPauseShowInterstitialMin() {
        return pauseShowInterstitialMin;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCallInterstitialLimitAffectAdsStatistic() {
        return isCallInterstitialLimitAffectAdsStatistic;
    }

    public boolean isCallInterstitialLimitsOn() {
        return isCallInterstitialLimitsOn;
    }

    public boolean isExitPromoIgnoreInterstitialAdsOff() {
        return isExitPromoIgnoreInterstitialAdsOff;
    }

    public boolean isLoadAnotherRewardedVideoIfFail() {
        return loadAnotherRewardedVideoIfFail;
    }

    public boolean isLoadAnthrAdIfFail() {
        return loadAnthrAdIfFail;
    }

    public boolean isPromoAffectedByCallInterstitialLimits() {
        return isPromoAffectedByCallInterstitialLimits;
    }

    public boolean isPromoCauseCallInterstitialLimit() {
        return isPromoCauseCallInterstitialLimit;
    }

    public boolean isPromoCauseLimitLikeInterstitial() {
        return isPromoCauseLimitLikeInterstitial;
    }

    public boolean isPromoLimitedLikeInterstitial() {
        return isPromoLimitedLikeInterstitial;
    }

    public boolean isPrvtIntstInGp() {
        return prvtIntstInGp;
    }

    /**
     * Makes one pass over all blocks. Each block that reports needResolveAlias gets the parts of
     * the block stored under its alias, and is left as it is when no such block exists. The pass
     * follows the map's iteration order, so a block that aliases another aliasing block receives
     * whatever parts that block holds at that moment.
     */
    public void resolveAliases() {
        if (blocks == null) {
            return;
        }

        for (Map.Entry<String, AdBlock> entry : blocks.entrySet()) {
            AdBlock block = entry.getValue();
            if (block.needResolveAlias()) {
                AdBlock aliasBlock = getAdBlock(block.getAlias());
                if (aliasBlock != null) {
                    block.setParts(aliasBlock.getParts());
                }
            }
        }
    }

    /**
     * Completes a downloaded config from the one before, as GameData.setLostValues does: what the
     * download leaves out (null objects, numbers at 0) is taken from prevData. Booleans are kept
     * as loaded.
     */
    public void setLostValues(AdVarData prevData) {
        // A null prevData leaves everything as loaded. Fields are copied by reference, so keys,
        // blocks and the server lists can end up shared with prevData.
        if (prevData != null) {
            if (appId == null) appId = prevData.appId;
            if (adVarServers == null) adVarServers = prevData.adVarServers;
            if (adVarStatServers == null) adVarStatServers = prevData.adVarStatServers;
            if (interstitialMgrType == null) interstitialMgrType = prevData.interstitialMgrType;
            if (interstitialCallType == null) interstitialCallType = prevData.interstitialCallType;
            // A zero counts as missing, so a download cannot set these numbers to 0 over a
            // previous value: with a previous value of 3 and a downloaded 0,
            // callInterstitialFromLevelNumber becomes 3.
            if (callInterstitialFromLevelNumber == 0) callInterstitialFromLevelNumber = prevData.callInterstitialFromLevelNumber;
            if (callInterstitialByTimePeriodSec == 0) callInterstitialByTimePeriodSec = prevData.callInterstitialByTimePeriodSec;
            if (callInterstitialByEndLevelOverCount == 0) callInterstitialByEndLevelOverCount = prevData.callInterstitialByEndLevelOverCount;
            if (maxAttemptsToLoadAnother == 0) maxAttemptsToLoadAnother = prevData.maxAttemptsToLoadAnother;
            if (maxAttemptsToLoadAnotherRewardedVideo == 0) maxAttemptsToLoadAnotherRewardedVideo = prevData.maxAttemptsToLoadAnotherRewardedVideo;
            if (minDelayFromLastAdStartMs == 0) minDelayFromLastAdStartMs = prevData.minDelayFromLastAdStartMs;
            if (minDelayFromLastAdStopMs == 0) minDelayFromLastAdStopMs = prevData.minDelayFromLastAdStopMs;
            if (minDelayBetweenCacheAttemptsMs == 0) minDelayBetweenCacheAttemptsMs = prevData.minDelayBetweenCacheAttemptsMs;
            if (minDelayBetweenCacheAttemptsRewardedMs == 0) minDelayBetweenCacheAttemptsRewardedMs = prevData.minDelayBetweenCacheAttemptsRewardedMs;
            if (checkVersionOffsetByNetworkChangeMs == 0) checkVersionOffsetByNetworkChangeMs = prevData.checkVersionOffsetByNetworkChangeMs;
            // Floats follow the same rule, so 0.0f is taken as missing.
            if (monetaryCoeffIfWasMonetary == 0) monetaryCoeffIfWasMonetary = prevData.monetaryCoeffIfWasMonetary;
            if (nonmonetaryCoeffIfWasMonetary == 0) nonmonetaryCoeffIfWasMonetary = prevData.nonmonetaryCoeffIfWasMonetary;
            // Keys and blocks are replaced as whole maps and never merged entry by entry, so a
            // downloaded map with one block wins over a previous map with many.
            if (keys == null) keys = prevData.keys;
            if (blocks == null) blocks = prevData.blocks;
            if (pauseShowInterstitialMin == 0) pauseShowInterstitialMin = prevData.pauseShowInterstitialMin;
            if (pauseShowInterstitialMax == 0) pauseShowInterstitialMax = prevData.pauseShowInterstitialMax;
            if (blankBannerType == null) blankBannerType = prevData.blankBannerType;
            if (blankBannerUrl == null) blankBannerUrl = prevData.blankBannerUrl;
        }
    }

    @Override
    public String toString() {
        // Returns Object's class-name-and-hash text, so no config values appear in it.
        return super.toString();
    }

    public boolean usePcBanners() {
        return usePcBanners;
    }
}
