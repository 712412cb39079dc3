/*
 * Holds a game's runtime configuration: server lists, update timing, ad and consent switches, hint
 * and skip limits, tutorial settings, feature toggles and level filters. An instance comes either
 * from the public no-arg constructor, which leaves every field empty for the caller or a
 * deserializer to fill, or from createInitial, which fills everything and marks the result as
 * initial. After a load, postProcess turns the textual level-id ranges into IntRange objects.
 * setLostValues then links the loaded instance to an initial one and copies over selected values
 * the load left null or zero. Many getters resolve a value in three steps: the instance's own
 * field, then the linked initial instance, then a DEFAULT constant.
 */
package com.jalvono.ftdunlim;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.IGameData;
import com.jalvono.common.storage.MarketingGoalParams;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.template.IntRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IGameData with itself as the type argument, so setLostValues receives another
 * GameData whose getters it can call directly. Boxed fields (Boolean, Integer) use null to mean
 * "not given", which drives the fallback chain. Primitive fields cannot tell a missing value from
 * false or 0, so most of them have no fallback.
 */
public class GameData implements IGameData<GameData>, IMarkerGsonSerializable {
    /**
     * The deprecatedBy lists are returned exactly as held, with no default and no copy from the
     * initial instance, so each getter returns null when the loaded data omits that list.
     */
    private List<Integer> deprecatedBySiteId;
    private List<Integer> deprecatedByAuthorId;
    private List<Integer> deprecatedByLevelId;
    private List<Integer> deprecatedByLicId;
    /**
     * Each entry is expected as two integers joined by a colon, for example "100:250"; postProcess
     * reads these into deprecatedByLevelIdRangeParced.
     */
    private List<String> deprecatedByLevelIdRange;
    private List<Integer> deprecatedByQuality;

    //parsed from deprecatedByLevelIdRange in postProcess
    private transient List<IntRange> deprecatedByLevelIdRangeParced;

    /**
     * Returns the same field as getCallLikeItRateItAfterLevels; setLostValues calls this form on
     * the initial instance.
     */
    public List<Integer> callLikeItRateItAfterLevels() { return callLikeItRateItAfterLevels; }
    public List<Integer> callTellAfterLevels() { return callTellAfterLevels; }
    public List<Integer> getDeprecatedByAuthorId() { return deprecatedByAuthorId; }
    public List<Integer> getDeprecatedByLevelId() { return deprecatedByLevelId; }
    public List<Integer> getDeprecatedByLicId() { return deprecatedByLicId; }
    public List<Integer> getDeprecatedByQuality() { return deprecatedByQuality; }
    public List<Integer> getDeprecatedBySiteId() { return deprecatedBySiteId; }
    /**
     * Null until postProcess runs, and still null if deprecatedByLevelIdRange was absent; an empty
     * list means ranges were given but none could be parsed.
     */
    public List<IntRange> getDeprecatedByLevelIdRangeParced() { return deprecatedByLevelIdRangeParced; }
    /**
     * Null in loaded data is replaced by the initial instance's list in setLostValues; otherwise
     * there is no default.
     */
    public List<Integer> getQualityWeights() { return qualityWeights; }

    public List<Integer> getCallLikeItRateItAfterLevels() { return callLikeItRateItAfterLevels; }
    public List<Integer> getCallTellAfterLevels() { return callTellAfterLevels; }

    public String getConcernEmail() { return concernEmail; }
    public boolean isCallEndLevelInterstitialAfterClickNextBttn() { return callEndLevelInterstitialAfterClickNextBttn; }
    public boolean isUsePictureLinkFromInfoJson() { return usePictureLinkFromInfoJson; }

    public long getUpdateSleepPeriod() { return updateSleepPeriod; }
    /**
     * None of the server lists is covered by setLostValues or a DEFAULT, so a loaded instance that
     * omits one returns null even after being linked.
     */
    public List<ServerInfo> getUpdateServers() {return updateServers; }
    public List<ServerInfo> getConfigServers() { return configServers; }
    public List<ServerInfo> getDownloadServers() { return downloadServers; }

    private List<ServerInfo> configServers;
    private List<ServerInfo> downloadServers;
    private List<ServerInfo> statServers;
    private List<ServerInfo> rewardServers;
    private List<ServerInfo> updateServers;
    public List<ServerInfo> getStatServers() { return statServers; }
    public List<ServerInfo> getRewardServers() { return rewardServers; }
    /**
     * Primitive hours with no fallback; a loaded instance that omits them reads 0.
     */
    public int getMinUpdateHour() { return minUpdateHour; }
    public int getMaxUpdateHour() { return maxUpdateHour; }
    public String getPrivacyUrl() { return privacyUrl; }
    public boolean isShowAdIndicator() { return showAdIndicator; }

    /**
     * A null field reads as true here without consulting the initial instance; after setLostValues
     * the field already holds the initial instance's answer.
     */
    public boolean isLikeItRateItAvailable() { return isLikeItRateItAvailable != null ? isLikeItRateItAvailable:true; }
    public boolean isTellAvailable() { return isTellAvailable != null ? isTellAvailable:true; }
    /**
     * Primitive flags such as this one have no fallback and read false when omitted.
     */
    public boolean isLikeItRateItAvailableInGamplay() { return isLikeItRateItAvailableInGamplay; }
    public boolean isTellAvailableInGamplay() { return isTellAvailableInGamplay; }

    public boolean isPurchasedFeaturesSuspendable() { return isPurchasedFeaturesSuspendable; }
    public boolean isMoreAppsNavigatesToPublisherPage() { return isMoreAppsNavigatesToPublisherPage; }
    public String getPublisherStoreId() { return publisherStoreId; }
    /**
     * True only for a non-null, non-empty id, so both null and "" give false.
     */
    public boolean isPublisherStoreIdValid() { return publisherStoreId != null && !publisherStoreId.isEmpty(); }

    public boolean isWontPlayLevelsReplayable() { return isWontPlayLevelsReplayable; }
    public int getMaxHintsCount() { return maxHintsCount; }
    public int getMaxSkipsCount() { return maxSkipsCount; }
    public int getHintsRecoveryCountByRewardedVideo() { return hintsRecoveryCountByRewardedVideo; }
    public int getSkipsRecoveryCountByRewardedVideo() { return skipsRecoveryCountByRewardedVideo; }
    /**
     * A period of 0 in loaded data is treated as missing and overwritten from the initial instance
     * in setLostValues, so 0 cannot override a non-zero initial value.
     */
    public int getHintRecoveryPeriodSec() { return hintRecoveryPeriodSec; }
    public int getSkipRecoveryPeriodSec() { return skipRecoveryPeriodSec; }
    public int getDownloadAdditionalAttempts() { return downloadAdditionalAttempts; }
    public int getLoadAdditionalAttempts() { return loadAdditionalAttempts; }
    public int getKnownLevelsCount() { return knownLevelsCount; }
    public int getKeptAfterSkipLevelsCount() { return keptAfterSkipLevelsCount; }

    public boolean isSamePriorityToBeShownAsInitialExistingVsDownloading() { return isSamePriorityToBeShownAsInitialExistingVsDownloading; }

    public boolean isGameFeatureExitPromoOn() { return isGameFeatureExitPromoOn; }
    public boolean isGameFeatureMainMenuPromoMessageOn() { return isGameFeatureMainMenuPromoMessageOn; }
    public boolean isGameFeatureMainMenuUpdateNoticeOn() { return isGameFeatureMainMenuUpdateNoticeOn; }
    public boolean isGameFeatureRecoveryHintsByRewardedVideoOn() { return isGameFeatureRecoveryHintsByRewardedVideoOn; }
    public boolean isGameFeatureRecoverySkipsByRewardedVideoOn() { return isGameFeatureRecoverySkipsByRewardedVideoOn; }
    /**
     * These three feature getters turn a null field into true without consulting the initial
     * instance, in the same way as isLikeItRateItAvailable.
     */
    public boolean isGameFeatureReviewOnHomeScreenOn() { return isGameFeatureReviewOnHomeScreenOn != null ? isGameFeatureReviewOnHomeScreenOn:true; }
    public boolean isGameFeaturePredownloadLevelsOn() { return isGameFeaturePredownloadLevelsOn != null ? isGameFeaturePredownloadLevelsOn:true; }
    public boolean isGameFeatureTellOnHomeScreenOn() { return isGameFeatureTellOnHomeScreenOn != null ? isGameFeatureTellOnHomeScreenOn:true; }
    /**
     * Primitive thresholds with no fallback; omitted values read 0.
     */
    public int getGameFeatureReviewOnHomeScreenPlayedLevelsThreshold() { return gameFeatureReviewOnHomeScreenPlayedLevelsThreshold; }
    public int getGameFeatureTellOnHomeScreenPlayedLevelsThreshold() { return gameFeatureTellOnHomeScreenPlayedLevelsThreshold; }

    /**
     * Falls back only to DEFAULT_amPubIds, which is null, so callers can still receive null; the
     * initial instance is not consulted.
     */
    public List<String> getAmPubIds() { return amPubIds != null ? amPubIds:DEFAULT_amPubIds; }

    /**
     * Three-step resolution: the instance's own value wins, then the linked initial instance, then
     * the DEFAULT. For example, a loaded instance with no value that is linked to an initial
     * instance holding false returns false; with no link it returns true.
     */
    public boolean getConsentFeatureEnable() {
        // The own value is checked first, so a value given in loaded data always overrides the
        // initial instance, even when it equals the default.
        if(consentFeatureEnable != null)return consentFeatureEnable;
        else if(isInitialDataValid())return initialGameData.getConsentFeatureEnable();
        else return DEFAULT_consentFeatureEnable;
    }

    public int getConsentFormType() {
        if(consentFormType != null)return consentFormType;
        else if(isInitialDataValid())return initialGameData.getConsentFormType();
        else return DEFAULT_consentFormType;
    }

    public boolean getAdsFreeInConsentFeatureEnable() {
        if(adsFreeInConsentFeatureEnable != null)return adsFreeInConsentFeatureEnable;
        else if(isInitialDataValid())return initialGameData.getAdsFreeInConsentFeatureEnable();
        else return DEFAULT_adsFreeInConsentFeatureEnable;
    }

    /**
     * The consent and GDPR values are not copied in setLostValues, so they are resolved through
     * initialGameData at every call; this only works once setLostValues has linked an initial
     * instance.
     */
    public boolean isStatisticsSdksUseGdpr() {
        if(isStatisticsSdksUseGdpr != null)return isStatisticsSdksUseGdpr;
        else if(isInitialDataValid())return initialGameData.isStatisticsSdksUseGdpr();
        else return DEFAULT_isStatisticsSdksUseGdpr;
    }

    public boolean isAdsSdksUseGdpr() {
        if(isAdsSdksUseGdpr != null)return isAdsSdksUseGdpr;
        else if(isInitialDataValid())return initialGameData.isAdsSdksUseGdpr();
        else return DEFAULT_isAdsSdksUseGdpr;
    }

    /**
     * Unlike the consent fields, this value and the two counts below are also copied by
     * setLostValues, so after linking, the field itself usually answers and the fallback steps are
     * reached only before linking.
     */
    public boolean isGameFeatureUnlockLevelsViaRewardedVideoOn() {
        if(isGameFeatureUnlockLevelsViaRewardedVideoOn != null)return isGameFeatureUnlockLevelsViaRewardedVideoOn;
        else if(isInitialDataValid())return initialGameData.isGameFeatureUnlockLevelsViaRewardedVideoOn();
        else return DEFAULT_isGameFeatureUnlockLevelsViaRewardedVideoOn;
    }

    /**
     * Example: field null and no valid link gives DEFAULT 3; field null and an initial instance
     * holding 5 gives 5; a loaded value of 2 gives 2 regardless of the initial one.
     */
    public int getUnlockLevelsViaRewardedVideoPerDayCount() {
        if(gfUnlockLevelsViaRewardedVideoPerDayCount != null)return gfUnlockLevelsViaRewardedVideoPerDayCount;
        else if(isInitialDataValid())return initialGameData.getUnlockLevelsViaRewardedVideoPerDayCount();
        else return DEFAULT_gfUnlockLevelsViaRewardedVideoPerDayCount;
    }

    public int getUnlockLevelsViaRewardedVideoAccessesPerVideoCount() {
        if(gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount != null)return gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;
        else if(isInitialDataValid())return initialGameData.getUnlockLevelsViaRewardedVideoAccessesPerVideoCount();
        else return DEFAULT_gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;
    }

    public int getPurchaseCommonAccessPackCount() {
        if(purchaseCommonAccessPackCount != null)return purchaseCommonAccessPackCount;
        else if(isInitialDataValid())return initialGameData.getPurchaseCommonAccessPackCount();
        else return DEFAULT_purchaseCommonAccessPackCount;
    }

    /**
     * The initial instance's getter runs its own chain, so if its tutorialType is also null the
     * result becomes that instance's fallback, and finally DEFAULT_tutorialType 0.
     */
    public int getTutorialType() {
        if(tutorialType != null)return tutorialType;
        else if(isInitialDataValid())return initialGameData.getTutorialType();
        else return DEFAULT_tutorialType;
    }

    public boolean isTutorialShowAskEnable() {
        if(tutorialShowAskEnable != null)return tutorialShowAskEnable;
        else if(isInitialDataValid())return initialGameData.isTutorialShowAskEnable();
        else return DEFAULT_tutorialShowAskEnable;
    }

    public boolean isTutorialShowAskAfterGetStuck() {
        if(tutorialShowAskAfterGetStuck != null)return tutorialShowAskAfterGetStuck;
        else if(isInitialDataValid())return initialGameData.isTutorialShowAskAfterGetStuck();
        else return DEFAULT_tutorialShowAskAfterGetStuck;
    }

    /**
     * Follows the same three-step chain as the getters above, ending at
     * DEFAULT_doOfferHideFoundFromLevel 0.
     */
    public int doOfferHideFoundFromLevel() {
        if(doOfferHideFoundFromLevel != null)return doOfferHideFoundFromLevel;
        else if(isInitialDataValid())return initialGameData.doOfferHideFoundFromLevel();
        else return DEFAULT_doOfferHideFoundFromLevel;
    }

    public boolean isAfterTutorialHintingEnable() {
        if(afterTutorialHintingEnable != null)return afterTutorialHintingEnable;
        else if(isInitialDataValid())return initialGameData.isAfterTutorialHintingEnable();
        else return DEFAULT_afterTutorialHintingEnable;
    }

    public int getTutorialLevelId() {
        if(tutorialLevelId != null)return tutorialLevelId;
        else if(isInitialDataValid())return initialGameData.getTutorialLevelId();
        else return DEFAULT_tutorialLevelId;
    }

    public int getTutorialLevelItemIdToClick() {
        if(tutorialLevelItemIdToClick != null)return tutorialLevelItemIdToClick;
        else if(isInitialDataValid())return initialGameData.getTutorialLevelItemIdToClick();
        else return DEFAULT_tutorialLevelItemIdToClick;
    }

    public int getTutorialLevelItemIdToHint() {
        if(tutorialLevelItemIdToHint != null)return tutorialLevelItemIdToHint;
        else if(isInitialDataValid())return initialGameData.getTutorialLevelItemIdToHint();
        else return DEFAULT_tutorialLevelItemIdToHint;
    }

    /**
     * DEFAULT_levelSequence is null, so this can return null when neither this instance nor the
     * initial one holds a sequence.
     */
    public List<Integer> getLevelSequence() {
        if(levelSequence != null)return levelSequence;
        else if(isInitialDataValid())return initialGameData.getLevelSequence();
        else return DEFAULT_levelSequence;
    }

    /**
     * No DEFAULT; a null value is only replaced by the initial instance's value in setLostValues.
     */
    public MarketingGoalParams getMarketingGoalParams() { return marketingGoalParams; }

    /**
     * Returned as loaded, with no fallback; null when absent.
     */
    private Map<String, String> expectedUpdateDate;
    public Map<String, String> getExpectedUpdateDate() { return expectedUpdateDate; }

    /**
     * True only for instances built through createInitial; the field is transient, so an instance
     * read back from serialized data reports false.
     */
    @Override
    public boolean isInitial() { return isInitial; }
    /**
     * Parses deprecatedByLevelIdRange into IntRange objects; it must run before
     * getDeprecatedByLevelIdRangeParced is useful.
     */
    @Override
    public void postProcess() {
        // Does nothing when no ranges were given, leaving the parsed list as it was, which is null
        // on a fresh instance.
        if(deprecatedByLevelIdRange != null) {
            // A new list on every call, so running postProcess twice rebuilds the parsed ranges
            // instead of appending duplicates.
            deprecatedByLevelIdRangeParced = new ArrayList<>();
            for(String range:deprecatedByLevelIdRange) {
                try {
                    // String.split with ":" gives ["100", "250"] for "100:250"; for "100:" the
                    // trailing empty part is dropped, leaving one element.
                    String splittedInts[] = range.split(":");
                    // Exactly two parts are required, so "100", "100:" and "1:2:3" are skipped
                    // without an error.
                    if(splittedInts != null && splittedInts.length == 2) {
                        int min = Integer.parseInt(splittedInts[0]);
                        int max = Integer.parseInt(splittedInts[1]);
                        IntRange intRange = new IntRange();
                        // Start and end are stored as given, with no ordering check, so "10:5"
                        // yields start 10 and end 5.
                        intRange.start = min;
                        intRange.end = max;
                        deprecatedByLevelIdRangeParced.add(intRange);
                    }
                }
                catch(Exception ignored) {}
            }
        }
    }
    /**
     * Prints only the update-date map, the server lists, the update timing, isInitial and the
     * privacy URL; most fields are left out.
     */
    @Override
    public String toString() { return "GameData{" + ", expectedUpdateDate=" + expectedUpdateDate +
            ", configServers=" + configServers +
            ", downloadServers=" + downloadServers +
            ", statServers=" + statServers +
            ", rewardServers=" + rewardServers +
            ", isInitial=" + isInitial +
            ", updateSleepPeriod=" + updateSleepPeriod +
            ", updateServers=" + updateServers +
            ", minUpdateHour=" + minUpdateHour +
            ", maxUpdateHour=" + maxUpdateHour +
            ", privacyUrl=" + privacyUrl +
    '}'; }

    /**
     * Links this instance to the initial one and fills gaps in a chosen subset of fields from it;
     * the other fields either have no fallback or are resolved later through initialGameData in
     * their getters.
     */
    @Override
    public void setLostValues(GameData initial) {
        // A null argument makes the call a no-op, leaving any earlier link in place.
        if(initial != null) {
            // Stored before copying so that getters whose fields are not copied here, such as the
            // consent and GDPR ones, can still fall back at read time.
            initialGameData = initial;
            // Values are read through the initial instance's getters, so its own defaults apply;
            // for example, an initial instance with a null isLikeItRateItAvailable supplies true.
            if(isLikeItRateItAvailable == null)isLikeItRateItAvailable = initial.isLikeItRateItAvailable();
            if(callLikeItRateItAfterLevels == null)callLikeItRateItAfterLevels = initial.callLikeItRateItAfterLevels();
            if(isTellAvailable == null)isTellAvailable = initial.isTellAvailable();
            if(callTellAfterLevels == null)callTellAfterLevels = initial.callTellAfterLevels();
            // For these two primitives, 0 is the signal for a missing value, unlike the null
            // checks on the boxed fields.
            if(hintRecoveryPeriodSec == 0)hintRecoveryPeriodSec = initial.getHintRecoveryPeriodSec();
            if(skipRecoveryPeriodSec == 0)skipRecoveryPeriodSec = initial.getSkipRecoveryPeriodSec();
            if(qualityWeights == null)qualityWeights = initial.getQualityWeights();
            if(isGameFeatureReviewOnHomeScreenOn == null)isGameFeatureReviewOnHomeScreenOn = initial.isGameFeatureReviewOnHomeScreenOn();
            if(isGameFeaturePredownloadLevelsOn == null)isGameFeaturePredownloadLevelsOn = initial.isGameFeaturePredownloadLevelsOn();
            if(isGameFeatureTellOnHomeScreenOn == null)isGameFeatureTellOnHomeScreenOn = initial.isGameFeatureTellOnHomeScreenOn();

            // The initial instance's getter resolves its own chain, so a null here becomes a
            // concrete value, for example DEFAULT 3 for the per-day count when the initial
            // instance also has none.
            if(isGameFeatureUnlockLevelsViaRewardedVideoOn == null)isGameFeatureUnlockLevelsViaRewardedVideoOn = initial.isGameFeatureUnlockLevelsViaRewardedVideoOn();
            if(gfUnlockLevelsViaRewardedVideoPerDayCount == null)gfUnlockLevelsViaRewardedVideoPerDayCount = initial.getUnlockLevelsViaRewardedVideoPerDayCount();
            if(gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount == null)gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount = initial.getUnlockLevelsViaRewardedVideoAccessesPerVideoCount();
            if(purchaseCommonAccessPackCount == null)purchaseCommonAccessPackCount = initial.getPurchaseCommonAccessPackCount();

            if(tutorialType == null)tutorialType = initial.getTutorialType();
            if(tutorialShowAskEnable == null)tutorialShowAskEnable = initial.isTutorialShowAskEnable();
            if(tutorialShowAskAfterGetStuck == null)tutorialShowAskAfterGetStuck = initial.isTutorialShowAskAfterGetStuck();
            if(doOfferHideFoundFromLevel == null)doOfferHideFoundFromLevel = initial.doOfferHideFoundFromLevel();
            if(afterTutorialHintingEnable == null)afterTutorialHintingEnable = initial.isAfterTutorialHintingEnable();
            if(tutorialLevelId == null)tutorialLevelId = initial.getTutorialLevelId();
            if(tutorialLevelItemIdToClick == null)tutorialLevelItemIdToClick = initial.getTutorialLevelItemIdToClick();
            if(tutorialLevelItemIdToHint == null)tutorialLevelItemIdToHint = initial.getTutorialLevelItemIdToHint();
            // Can stay null when the initial instance also lacks a sequence, because its fallback
            // ends at a null DEFAULT.
            if(levelSequence == null)levelSequence = initial.getLevelSequence();
            // The initial instance's object is shared by reference, not duplicated.
            if(marketingGoalParams == null)marketingGoalParams = initial.getMarketingGoalParams();
        }
    }

    /**
     * Primitive feature flags: omitted values read false and are never filled from the initial
     * instance.
     */
    private boolean isSamePriorityToBeShownAsInitialExistingVsDownloading;
    private boolean isGameFeatureExitPromoOn;
    private boolean isGameFeatureMainMenuPromoMessageOn;
    private boolean isGameFeatureMainMenuUpdateNoticeOn;
    private boolean isGameFeatureRecoveryHintsByRewardedVideoOn;
    private boolean isGameFeatureRecoverySkipsByRewardedVideoOn;
    /**
     * Boxed, so null marks a missing value; the getters turn null into true.
     */
    private Boolean isGameFeatureReviewOnHomeScreenOn;
    /**
     * Package-private and primitive; an omitted threshold reads 0.
     */
    int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold;
    private Boolean isGameFeaturePredownloadLevelsOn;
    private Boolean isGameFeatureTellOnHomeScreenOn;
    int gameFeatureTellOnHomeScreenPlayedLevelsThreshold;

    /**
     * Final step of the fallback chain, used when neither this instance nor a valid initial
     * instance supplies a value.
     */
    public static final List<Integer> DEFAULT_levelSequence = null;
    public static final int DEFAULT_tutorialType = 0;
    static final boolean DEFAULT_consentFeatureEnable = true;
    private static final int DEFAULT_consentFormType = 0;
    private static final boolean DEFAULT_adsFreeInConsentFeatureEnable = false;
    static final boolean DEFAULT_isStatisticsSdksUseGdpr = true;
    static final boolean DEFAULT_isAdsSdksUseGdpr = true;
    private static final boolean DEFAULT_isGameFeatureUnlockLevelsViaRewardedVideoOn = false;
    /**
     * Used by getUnlockLevelsViaRewardedVideoPerDayCount when nothing else supplies a count.
     */
    public static final int DEFAULT_gfUnlockLevelsViaRewardedVideoPerDayCount = 3;
    private static final int DEFAULT_gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount = 1;
    public static final int DEFAULT_purchaseCommonAccessPackCount = 100;
    public static final boolean DEFAULT_tutorialShowAskEnable = false;
    public static final int DEFAULT_doOfferHideFoundFromLevel = 0;
    public static final boolean DEFAULT_tutorialShowAskAfterGetStuck = false;
    public static final boolean DEFAULT_afterTutorialHintingEnable = false;
    public static final int DEFAULT_tutorialLevelId = 0;
    public static final int DEFAULT_tutorialLevelItemIdToClick = 0;
    public static final int DEFAULT_tutorialLevelItemIdToHint = 0;
    private static final List<String> DEFAULT_amPubIds = null;

    /**
     * Transient, so it is excluded from serialization and is false on any instance not made by the
     * private constructor.
     */
    private transient boolean isInitial = false;
    /**
     * Transient as well, so the link is not saved with the data and must be set again by
     * setLostValues after each load.
     */
    private transient GameData initialGameData;
    /**
     * Rejects a self-link: with initialGameData == this, a getter whose field is null would call
     * itself endlessly and end in StackOverflowError.
     */
    private boolean isInitialDataValid() { return initialGameData != null && initialGameData != this; }

    private int knownLevelsCount;
    private int minUpdateHour;
    private int maxUpdateHour;
    private boolean showAdIndicator;
    private long updateSleepPeriod;
    private String privacyUrl;
    private Boolean isLikeItRateItAvailable;
    private boolean isLikeItRateItAvailableInGamplay;
    private boolean isTellAvailableInGamplay;
    private List<Integer> callLikeItRateItAfterLevels;
    private Boolean isTellAvailable;
    private List<Integer> callTellAfterLevels;
    private boolean usePictureLinkFromInfoJson;
    private String publisherStoreId;
    private String concernEmail;
    private boolean callEndLevelInterstitialAfterClickNextBttn;
    private boolean isPurchasedFeaturesSuspendable;
    private boolean isWontPlayLevelsReplayable;
    private boolean isMoreAppsNavigatesToPublisherPage;

    /**
     * Hint and skip counts are package-private primitives; only hintRecoveryPeriodSec and
     * skipRecoveryPeriodSec get a fallback in setLostValues.
     */
    int maxHintsCount;
    int hintsRecoveryCountByRewardedVideo;
    int hintRecoveryPeriodSec;
    int maxSkipsCount;
    int skipsRecoveryCountByRewardedVideo;
    int skipRecoveryPeriodSec;

    private int downloadAdditionalAttempts;
    private int loadAdditionalAttempts;
    private int keptAfterSkipLevelsCount;
    private List<Integer> qualityWeights;

    /**
     * Boxed fields from here on use null for "not given" and are resolved through the initial
     * instance or a DEFAULT in their getters.
     */
    private List<String> amPubIds;
    private Boolean consentFeatureEnable;
    private Integer consentFormType;
    private Boolean adsFreeInConsentFeatureEnable;
    private Boolean isStatisticsSdksUseGdpr;
    private Boolean isAdsSdksUseGdpr;

    private Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn;
    private Integer gfUnlockLevelsViaRewardedVideoPerDayCount;
    private Integer gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;

    private Integer purchaseCommonAccessPackCount;
    private Integer tutorialType;
    private Boolean tutorialShowAskEnable;
    private Boolean tutorialShowAskAfterGetStuck;
    private Integer doOfferHideFoundFromLevel;
    private Boolean afterTutorialHintingEnable;
    private Integer tutorialLevelId;
    private Integer tutorialLevelItemIdToClick;
    private Integer tutorialLevelItemIdToHint;
    private List<Integer> levelSequence;
    private MarketingGoalParams marketingGoalParams;

    /**
     * Leaves every field null, zero or false, with isInitial false and no initial link, so
     * postProcess and setLostValues are needed before the getters give complete values.
     */
    public GameData() {}

    /**
     * Passes every argument unchanged and in the same order to the private constructor; boxed
     * arguments may be null, which leaves those values to the DEFAULT constants at read time.
     */
    public static GameData createInitial(int knownLevelsCount, List<ServerInfo> configServers, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers, List<ServerInfo> updateServers, long updateSleepPeriod, int minUpdateHour, int maxUpdateHour, String privacyUrl, boolean showAdIndicator, boolean isPurchasedFeaturesSuspendable, boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels, boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels, boolean usePictureLinkFromInfoJson, String concernEmail, boolean callEndLevelInterstitialAfterClickNextBttn, boolean isWontPlayLevelsReplayable, boolean isMoreAppsNavigatesToPublisherPage, String publisherStoreId, int maxHintsCount, int hintsRecoveryCountByRewardedVideo, int hintRecoveryPeriodSec, int maxSkipsCount, int skipsRecoveryCountByRewardedVideo, int skipRecoveryPeriodSec, int downloadAdditionalAttempts,int loadAdditionalAttempts, int keptAfterSkipLevelsCount, boolean isSamePriorityToBeShownAsInitialExistingVsDownloading, List<Integer> qualityWeights, boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoMessageOn, boolean isGameFeatureMainMenuUpdateNoticeOn, boolean isGameFeatureRecoveryHintsByRewardedVideoOn, boolean isGameFeatureRecoverySkipsByRewardedVideoOn, boolean isGameFeatureReviewOnHomeScreenOn, int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, boolean isGameFeaturePredownloadLevelsOn, boolean isGameFeatureTellOnHomeScreenOn, int gameFeatureTellOnHomeScreenPlayedLevelsThreshold, List<String> amPubIds, Boolean consentFeatureEnable, Integer consentFormType, Boolean adsFreeInConsentFeatureEnable, Boolean isStatisticsSdksUseGdpr, Boolean isAdsSdksUseGdpr, Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn, Integer gfUnlockLevelsViaRewardedVideoPerDayCount, Integer gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, Integer purchaseCommonAccessPackCount, Integer tutorialType, Boolean tutorialShowAskEnable, Boolean tutorialShowAskAfterGetStuck, Integer doOfferHideFoundFromLevel, Boolean afterTutorialHintingEnable, Integer tutorialLevelId, Integer tutorialLevelItemIdToClick, Integer tutorialLevelItemIdToHint, List<Integer> levelSequence, MarketingGoalParams marketingGoalParams) { return new GameData(knownLevelsCount, configServers, downloadServers, statServers, rewardServers, updateServers, updateSleepPeriod, minUpdateHour, maxUpdateHour, privacyUrl, showAdIndicator, isPurchasedFeaturesSuspendable, isLikeItRateItAvailable, isLikeItRateItAvailableInGamplay, callLikeItRateItAfterLevels, isTellAvailable, isTellAvailableInGamplay, callTellAfterLevels, usePictureLinkFromInfoJson, concernEmail, callEndLevelInterstitialAfterClickNextBttn, isWontPlayLevelsReplayable, isMoreAppsNavigatesToPublisherPage, publisherStoreId, maxHintsCount, hintsRecoveryCountByRewardedVideo, hintRecoveryPeriodSec, maxSkipsCount, skipsRecoveryCountByRewardedVideo, skipRecoveryPeriodSec, downloadAdditionalAttempts,loadAdditionalAttempts, keptAfterSkipLevelsCount, isSamePriorityToBeShownAsInitialExistingVsDownloading, qualityWeights, isGameFeatureExitPromoOn, isGameFeatureMainMenuPromoMessageOn, isGameFeatureMainMenuUpdateNoticeOn, isGameFeatureRecoveryHintsByRewardedVideoOn, isGameFeatureRecoverySkipsByRewardedVideoOn, isGameFeatureReviewOnHomeScreenOn, gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, isGameFeaturePredownloadLevelsOn, isGameFeatureTellOnHomeScreenOn, gameFeatureTellOnHomeScreenPlayedLevelsThreshold, amPubIds, consentFeatureEnable, consentFormType, adsFreeInConsentFeatureEnable, isStatisticsSdksUseGdpr, isAdsSdksUseGdpr, isGameFeatureUnlockLevelsViaRewardedVideoOn, gfUnlockLevelsViaRewardedVideoPerDayCount, gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, purchaseCommonAccessPackCount, tutorialType, tutorialShowAskEnable, tutorialShowAskAfterGetStuck, doOfferHideFoundFromLevel, afterTutorialHintingEnable, tutorialLevelId, tutorialLevelItemIdToClick, tutorialLevelItemIdToHint, levelSequence, marketingGoalParams); }
    /**
     * Reachable only through createInitial; it stores every argument as given, with no validation.
     */
    private GameData(int knownLevelsCount, List<ServerInfo> configServers, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers, List<ServerInfo> updateServers, long updateSleepPeriod, int minUpdateHour, int maxUpdateHour, String privacyUrl, boolean showAdIndicator, boolean isPurchasedFeaturesSuspendable, boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels, boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels, boolean usePictureLinkFromInfoJson, String concernEmail, boolean callEndLevelInterstitialAfterClickNextBttn, boolean isWontPlayLevelsReplayable, boolean isMoreAppsNavigatesToPublisherPage, String publisherStoreId, int maxHintsCount, int hintsRecoveryCountByRewardedVideo, int hintRecoveryPeriodSec, int maxSkipsCount, int skipsRecoveryCountByRewardedVideo, int skipRecoveryPeriodSec, int downloadAdditionalAttempts,int loadAdditionalAttempts, int keptAfterSkipLevelsCount, boolean isSamePriorityToBeShownAsInitialExistingVsDownloading, List<Integer> qualityWeights, boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoMessageOn, boolean isGameFeatureMainMenuUpdateNoticeOn, boolean isGameFeatureRecoveryHintsByRewardedVideoOn, boolean isGameFeatureRecoverySkipsByRewardedVideoOn, boolean isGameFeatureReviewOnHomeScreenOn, int gameFeatureReviewOnHomeScreenPlayedLevelsThreshold, boolean isGameFeaturePredownloadLevelsOn, boolean isGameFeatureTellOnHomeScreenOn, int gameFeatureTellOnHomeScreenPlayedLevelsThreshold, List<String> amPubIds, Boolean consentFeatureEnable, Integer consentFormType, Boolean adsFreeInConsentFeatureEnable, Boolean isStatisticsSdksUseGdpr, Boolean isAdsSdksUseGdpr, Boolean isGameFeatureUnlockLevelsViaRewardedVideoOn, Integer gfUnlockLevelsViaRewardedVideoPerDayCount, Integer gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount, Integer purchaseCommonAccessPackCount, Integer tutorialType, Boolean tutorialShowAskEnable, Boolean tutorialShowAskAfterGetStuck, Integer doOfferHideFoundFromLevel, Boolean afterTutorialHintingEnable, Integer tutorialLevelId, Integer tutorialLevelItemIdToClick, Integer tutorialLevelItemIdToHint, List<Integer> levelSequence, MarketingGoalParams marketingGoalParams) {
        super();

        // Set here and nowhere else, which is what marks this instance as the initial
        // configuration.
        isInitial = true;
        this.knownLevelsCount = knownLevelsCount;
        this.configServers = configServers;
        this.downloadServers = downloadServers;
        this.statServers = statServers;
        this.rewardServers = rewardServers;
        this.updateServers = updateServers;
        this.updateSleepPeriod = updateSleepPeriod;
        this.minUpdateHour = minUpdateHour;
        this.maxUpdateHour = maxUpdateHour;
        this.privacyUrl = privacyUrl;
        this.showAdIndicator = showAdIndicator;
        this.isPurchasedFeaturesSuspendable = isPurchasedFeaturesSuspendable;
        // The primitive booleans are autoboxed, so in an initial instance these Boolean fields are
        // never null and their getters return the given value directly.
        this.isLikeItRateItAvailable = isLikeItRateItAvailable;
        this.isLikeItRateItAvailableInGamplay = isLikeItRateItAvailableInGamplay;
        this.callLikeItRateItAfterLevels = callLikeItRateItAfterLevels;
        this.isTellAvailable = isTellAvailable;
        this.isTellAvailableInGamplay = isTellAvailableInGamplay;
        this.callTellAfterLevels = callTellAfterLevels;
        this.usePictureLinkFromInfoJson = usePictureLinkFromInfoJson;
        this.concernEmail = concernEmail;
        this.callEndLevelInterstitialAfterClickNextBttn = callEndLevelInterstitialAfterClickNextBttn;
        this.isWontPlayLevelsReplayable = isWontPlayLevelsReplayable;
        this.isMoreAppsNavigatesToPublisherPage = isMoreAppsNavigatesToPublisherPage;
        this.publisherStoreId = publisherStoreId;
        this.maxHintsCount = maxHintsCount;
        this.hintsRecoveryCountByRewardedVideo = hintsRecoveryCountByRewardedVideo;
        this.hintRecoveryPeriodSec = hintRecoveryPeriodSec;
        this.maxSkipsCount = maxSkipsCount;
        this.skipsRecoveryCountByRewardedVideo = skipsRecoveryCountByRewardedVideo;
        this.skipRecoveryPeriodSec = skipRecoveryPeriodSec;
        this.downloadAdditionalAttempts = downloadAdditionalAttempts;
        this.loadAdditionalAttempts = loadAdditionalAttempts;
        this.keptAfterSkipLevelsCount = keptAfterSkipLevelsCount;
        this.isSamePriorityToBeShownAsInitialExistingVsDownloading = isSamePriorityToBeShownAsInitialExistingVsDownloading;
        this.qualityWeights = qualityWeights;
        this.isGameFeatureExitPromoOn = isGameFeatureExitPromoOn;
        this.isGameFeatureMainMenuPromoMessageOn = isGameFeatureMainMenuPromoMessageOn;
        this.isGameFeatureMainMenuUpdateNoticeOn = isGameFeatureMainMenuUpdateNoticeOn;
        this.isGameFeatureRecoveryHintsByRewardedVideoOn = isGameFeatureRecoveryHintsByRewardedVideoOn;
        this.isGameFeatureRecoverySkipsByRewardedVideoOn = isGameFeatureRecoverySkipsByRewardedVideoOn;
        // Also autoboxed, so the true-when-null rule in the getter never applies to an initial
        // instance.
        this.isGameFeatureReviewOnHomeScreenOn = isGameFeatureReviewOnHomeScreenOn;
        this.gameFeatureReviewOnHomeScreenPlayedLevelsThreshold = gameFeatureReviewOnHomeScreenPlayedLevelsThreshold;
        this.isGameFeaturePredownloadLevelsOn = isGameFeaturePredownloadLevelsOn;
        this.isGameFeatureTellOnHomeScreenOn = isGameFeatureTellOnHomeScreenOn;
        this.gameFeatureTellOnHomeScreenPlayedLevelsThreshold = gameFeatureTellOnHomeScreenPlayedLevelsThreshold;

        // Boxed arguments, including null, are stored as they are; a null here is later answered
        // by the matching DEFAULT constant.
        this.amPubIds = amPubIds;
        this.consentFeatureEnable = consentFeatureEnable;
        this.consentFormType = consentFormType;
        this.adsFreeInConsentFeatureEnable = adsFreeInConsentFeatureEnable;
        this.isStatisticsSdksUseGdpr = isStatisticsSdksUseGdpr;
        this.isAdsSdksUseGdpr = isAdsSdksUseGdpr;

        this.isGameFeatureUnlockLevelsViaRewardedVideoOn = isGameFeatureUnlockLevelsViaRewardedVideoOn;
        this.gfUnlockLevelsViaRewardedVideoPerDayCount = gfUnlockLevelsViaRewardedVideoPerDayCount;
        this.gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount = gfUnlockLevelsViaRewardedVideoAccessesPerVideoCount;

        this.purchaseCommonAccessPackCount = purchaseCommonAccessPackCount;
        this.tutorialType = tutorialType;
        this.tutorialShowAskEnable = tutorialShowAskEnable;
        this.tutorialShowAskAfterGetStuck = tutorialShowAskAfterGetStuck;
        this.doOfferHideFoundFromLevel = doOfferHideFoundFromLevel;
        this.afterTutorialHintingEnable = afterTutorialHintingEnable;
        this.tutorialLevelId = tutorialLevelId;
        this.tutorialLevelItemIdToClick = tutorialLevelItemIdToClick;
        this.tutorialLevelItemIdToHint = tutorialLevelItemIdToHint;
        // Lists and MarketingGoalParams are stored by reference, so changes made by the caller to
        // those objects are visible through this instance.
        this.levelSequence = levelSequence;
        this.marketingGoalParams = marketingGoalParams;
    }
}
