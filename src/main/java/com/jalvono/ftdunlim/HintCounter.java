package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import store.AppHolder;

/**
 * Maps hint state onto the timer callbacks, the twin of SkipController. The start time comes from
 * stored params and the period from game data.
 */
public final class HintCounter implements TimerControl {
    public final GameFragment owner;
    public final int kind;

    public HintCounter(GameFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public int getHintsCount() {
        return GameController.getHintsCount();
    }

    public int getCount() {
        return getHintsCount();
    }

    @Override
    public long getStartTime() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getHintRecoveryStartedOnTimeMsec();
    }

    @Override
    public long getElapsed() {
        GameController controller = (GameController) owner.getData();
        // The period is stored in seconds and returned in milliseconds to match getStartTime.
        return controller.getGameData().getHintRecoveryPeriodSec() * 1000L;
    }

    public long getPeriod() {
        return getElapsed();
    }

    @Override
    public void reset() {
        // A hint is added only while the total is below the maximum, then the menu is refreshed.
        if (isPaused()) {
            GameController controller = (GameController) owner.getData();
            controller.addHints(1, 1);
            owner.updateHintCounterMenu(owner.menu);
        }
    }

    @Override
    public boolean isRunning() {
        // True when all features or unlimited hints were bought, unless the purchase is suspended.
        return (GameController.isAllFeaturesBought() || ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchased())
                && !((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchaseSuspended();
    }

    /** Unlimited hints: no counter to show. */
    public boolean isFull() {
        return isRunning();
    }

    @Override
    public boolean isPaused() {
        GameController controller = (GameController) owner.getData();
        // True while the total hint count is below the maximum.
        return !(GameController.getHintsCount() >= controller.getGameData().getMaxHintsCount());
    }

    /** Hints are recovering over time. */
    public boolean isCounting() {
        return isPaused();
    }
}
