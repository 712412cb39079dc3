/*
 * Persistent player state: purchase flags, tutorial progress, hint and skip balances with their
 * recovery start times, the current and timed level, prompt counters, and a daily counter of
 * accesses recovered by RV. Most members are plain getters and setters. Two entry points clear
 * state at different depths. reset clears only play progress and keeps purchases. initDefault
 * calls reset and then also clears purchases, counters and the RV day stamp. Several fields have
 * package access, so code in this package can change them without the setters.
 */
package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IStorageObject;

import java.util.Calendar;

public class GameParamsSTO extends DefaultSTO<IStorageObject, GameParamsDefaultValuesProvider> implements IMarkerGsonSerializable {

  /**
   * These flags have package access, so other classes in this package can write them directly;
   * initDefault sets all nine to false, and reset leaves them unchanged.
   */
  boolean isAllFeaturesPurchased, isUnlimitedHintPurchased, isUnlimitedSkipPurchased, isInterstitialOffPurchased,
          isInterstitialOffPurchaseSuspended, isUnlimitedHintPurchaseSuspended, isUnlimitedSkipPurchaseSuspended,
          isNboUserPurchased, isNBOUserNotifiedAboutPlayForFreeLockedLevels;
  /*
   *  в этом контексте "доступ" означает заход в уровень в режиме игры, без учета захода в список уровней 
   */
  private int likeItRateItShownCount, lockedLevelsAccessesCount, tellShownCount, timedLevelId;
  /**
   * nboPurchaseNumber is changed only by incNboPurchaseNumber; neither reset nor initDefault
   * clears it, so it survives both.
   */
  int currentLevelId, /*обнулится раз в сутки*/countOfAccessesRecoveredByRV,
      hintsCount, skipsCount, differencesFoundCount, afterTutorialState, tutorialState, startedTutorialType,
      accessesByRVWereResetOnDayOfYear, nboPurchaseNumber;
  /**
   * Recovery start times in milliseconds; reset and initDefault both set them to 0, while the
   * setters store the caller's value as given.
   */
  long hintRecoveryStartedOnTimeMsec, skipRecoveryStartedOnTimeMsec;
  /**
   * Paired with timedLevelId: only setPassedTime writes the two together, and reset zeroes both.
   */
  private float passedPeriodOfTimedLevel; // необходимо для восстановления времени уровней на времену
  
  /**
   * Can be called only from within the class or by reflection; sets both tutorial fields to the
   * same -1 that reset assigns, and every other field keeps its zero or false default.
   */
  private GameParamsSTO() {
    tutorialState = -1;
    startedTutorialType = -1;
  }

  /**
   * This constructor does not set the tutorial fields to -1 itself; they get -1 only when reset or
   * initDefault runs.
   */
  public GameParamsSTO(String STOName, GameParamsDefaultValuesProvider defaultsProvider) {
    super(STOName, defaultsProvider);
  }

  /**
   * Day of the year (1 to 366) stamped by resetCountOfAccessesRecoveredByRV, so a caller can
   * compare it with today's day to decide when the daily counter is due.
   */
  public int getAccessesByRVWereResetOnDayOfYear() {
    return accessesByRVWereResetOnDayOfYear;
  }

  public int getAfterTutorialState() {
    return afterTutorialState;
  }
  
  public int getCountOfAccessesRecoveredByRV() {
    return countOfAccessesRecoveredByRV;
  }

  public int getCurrentLevelId() {
    return currentLevelId;
  }

  public long getHintRecoveryStartedOnTimeMsec() {
    return hintRecoveryStartedOnTimeMsec;
  }

  public int getHintsCount() {
    return hintsCount;
  }

  public int getLikeItRateItShownCount() {
    return likeItRateItShownCount;
  }

  public int getLockedLevelsAccessesCount() {
    return lockedLevelsAccessesCount;
  }

  public int getNboPurchaseNumber() {
    return nboPurchaseNumber;
  }

  public float getPassedPeriodOfTimedLevel() {
    return passedPeriodOfTimedLevel;
  }

  public long getSkipRecoveryStartedOnTimeMsec() {
    return skipRecoveryStartedOnTimeMsec;
  }

  public int getSkipsCount() {
    return skipsCount;
  }

  public int getStartedTutorialType() {
    return startedTutorialType;
  }

  public int getTellShownCount() {
    return tellShownCount;
  }

  public int getTimedLevelId() {
    return timedLevelId;
  }

  public int getTutorialState() {
    return tutorialState;
  }
  
  /**
   * Increments with no upper bound; only resetCountOfAccessesRecoveredByRV brings the counter back
   * to 0.
   */
  public void incCountOfAccessesRecoveredByRV() {
    countOfAccessesRecoveredByRV++;
  }
  
  public void incNboPurchaseNumber() {
    nboPurchaseNumber++;
  }

  public boolean isAllFeaturesPurchased() {
    return isAllFeaturesPurchased;
  }

  public boolean isInterstitialOffPurchaseSuspended() {
    return isInterstitialOffPurchaseSuspended;
  }

  public boolean isInterstitialOffPurchased() {
    return isInterstitialOffPurchased;
  }
  
  public boolean isNBOUserNotifiedAboutPlayForFreeLockedLevels() {
    return isNBOUserNotifiedAboutPlayForFreeLockedLevels;
  }
  
  public boolean isNboUserPurchased() {
    return isNboUserPurchased;
  }
  
  public boolean isUnlimitedHintPurchaseSuspended() {
    return isUnlimitedHintPurchaseSuspended;
  }

  public boolean isUnlimitedHintPurchased() {
    return isUnlimitedHintPurchased;
  }

  public boolean isUnlimitedSkipPurchaseSuspended() {
    return isUnlimitedSkipPurchaseSuspended;
  }

  public boolean isUnlimitedSkipPurchased() {
    return isUnlimitedSkipPurchased;
  }

  /**
   * Clears level progress, the timed level, recovery times and tutorial state, but keeps
   * purchases, prompt counters and the RV counter. If the provider is null, the hint and skip
   * counts keep their current values instead of failing.
   */
  public void reset(GameParamsDefaultValuesProvider defaultsProvider) {
    currentLevelId = 0;
    differencesFoundCount = 0;
    timedLevelId = 0;
    passedPeriodOfTimedLevel = 0;
    if (defaultsProvider != null)
      hintsCount = defaultsProvider.getInitialHintsCount();
    hintRecoveryStartedOnTimeMsec = 0;
    if (defaultsProvider != null)
      skipsCount = defaultsProvider.getInitialSkipsCount();
    skipRecoveryStartedOnTimeMsec = 0;
    tutorialState = -1;
    afterTutorialState = 0;
    startedTutorialType = -1;
  }
  
  /**
   * Zeroes the counter and records the current day of the year from Calendar in the default time
   * zone, so both values always change together.
   */
  public void resetCountOfAccessesRecoveredByRV() {
    countOfAccessesRecoveredByRV = 0;
    accessesByRVWereResetOnDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
  }

  public void setAfterTutorialState(int afterTutorialState) {
    this.afterTutorialState = afterTutorialState;
  }

  public void setAllFeaturesPurchased(boolean isAllFeaturesPurchased) {
    this.isAllFeaturesPurchased = isAllFeaturesPurchased;
  }

  public void setCurrentLevelId(int currentLevelId) {
    this.currentLevelId = currentLevelId;
  }

  public void setHintRecoveryStartedOnTimeMsec(long time) {
    hintRecoveryStartedOnTimeMsec = time;
  }

  public void setHintsCount(int hintsCount) {
    this.hintsCount = hintsCount;
  }
  
  public void setInterstitialOffPurchaseSuspended(boolean isInterstitialOffPurchaseSuspended) {
    this.isInterstitialOffPurchaseSuspended = isInterstitialOffPurchaseSuspended;
  }

  public void setInterstitialOffPurchased(boolean isInterstitialOffPurchased) {
    this.isInterstitialOffPurchased = isInterstitialOffPurchased;
  }

  public void setLikeItRateItShownCount(int likeItRateItShownCount) {
    this.likeItRateItShownCount = likeItRateItShownCount;
  }

  public void setLockedLevelsAccessesCount(int lockedLevelsAccessesCount) {
    this.lockedLevelsAccessesCount = lockedLevelsAccessesCount;
  }
  
  public void setNBOUserNotifiedAboutPlayForFreeLockedLevels(boolean isNBOUserNotifiedAboutPlayForFreeLockedLevels) {
    this.isNBOUserNotifiedAboutPlayForFreeLockedLevels = isNBOUserNotifiedAboutPlayForFreeLockedLevels;
  }
  
  public void setNboUserPurchased(boolean isNboUserPurchased) {
    this.isNboUserPurchased = isNboUserPurchased;
  }

  /**
   * Stores the level id with the elapsed time, so a saved period always refers to one level.
   */
  public void setPassedTime(int levelId, float time) {
    timedLevelId = levelId;
    passedPeriodOfTimedLevel = time;
  }

  public void setSkipRecoveryStartedOnTimeMsec(long time) {
    skipRecoveryStartedOnTimeMsec = time;
  }

  public void setSkipsCount(int skipsCount) {
    this.skipsCount = skipsCount;
  }

  public void setStartedTutorialType(int startedTutorialType) {
    this.startedTutorialType = startedTutorialType;
  }

  public void setTellShownCount(int tellShownCount) {
    this.tellShownCount = tellShownCount;
  }

  public void setTutorialState(int state) {
    tutorialState = state;
  }

  public void setUnlimitedHintPurchaseSuspended(boolean isUnlimitedHintPurchaseSuspended) {
    this.isUnlimitedHintPurchaseSuspended = isUnlimitedHintPurchaseSuspended;
  }

  public void setUnlimitedHintPurchased(boolean isUnlimitedHintPurchased) {
    this.isUnlimitedHintPurchased = isUnlimitedHintPurchased;
  }

  public void setUnlimitedSkipPurchaseSuspended(boolean isUnlimitedSkipPurchaseSuspended) {
    this.isUnlimitedSkipPurchaseSuspended = isUnlimitedSkipPurchaseSuspended;
  }

  public void setUnlimitedSkipPurchased(boolean isUnlimitedSkipPurchased) {
    this.isUnlimitedSkipPurchased = isUnlimitedSkipPurchased;
  }

  /**
   * Does a full reset: reset first, then purchases, counters and the RV stamp. Unlike reset, it
   * dereferences the provider without a null check, so a null provider throws NullPointerException
   * here.
   */
  @Override
  public void initDefault(GameParamsDefaultValuesProvider defaultsProvider) {
    reset(defaultsProvider);
    // Clears all purchase and suspension flags in one chained assignment; the NBO notification
    // flag is cleared separately below.
    isAllFeaturesPurchased = isUnlimitedHintPurchased = isUnlimitedHintPurchaseSuspended = isUnlimitedSkipPurchased = isUnlimitedSkipPurchaseSuspended 
      = isInterstitialOffPurchased = isInterstitialOffPurchaseSuspended = isNboUserPurchased = false;
    likeItRateItShownCount = tellShownCount = 0;
    // These repeat what reset already did for a non-null provider; the result is the same either
    // way.
    hintsCount = defaultsProvider.getInitialHintsCount();
    hintRecoveryStartedOnTimeMsec = 0;
    skipsCount = defaultsProvider.getInitialSkipsCount();
    skipRecoveryStartedOnTimeMsec = 0;
    lockedLevelsAccessesCount = 0;
    isNBOUserNotifiedAboutPlayForFreeLockedLevels = false;
    // Zeroes the daily RV counter and stamps today's day of the year.
    resetCountOfAccessesRecoveredByRV();
    tutorialState = -1;
    afterTutorialState = 0;
    startedTutorialType = -1;
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

}
