/*
 * Routes taps on game-screen buttons to the main activity and its game fragment, with the action
 * code fixed at construction choosing the branch. Code 0 spends a hint: it checks the fragment's
 * step state and hint counter, takes one hint from the saved parameters when no counter is
 * running, picks an item to highlight and starts the hint animation. Code 1 decides what a skip
 * tap leads to, code 2 leaves through exitWithOffers, code 3 closes any tutorial popup and
 * navigates back, and any other code reports result 1 to the activity. Outcomes the fragment does
 * not handle itself go to its listener as numeric result codes.
 */
package com.jalvono.ftdunlim;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import store.AppHolder;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import java.util.Iterator;

public final class GameButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, 2 and 3 have their own cases, and every other value,
     * negatives included, goes to the default case.
     */
    public final int action;
    public final MainActivity activity;

    public GameButtonClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Hint button
                SettingsFragment settingsFragment = MainActivity.sharedFragmentHelper;
                // When no game fragment is found the tap does nothing, and nothing is spent or
                // counted.
                GameFragment levelFragment = activity.findGameFragment();
                if (levelFragment != null) {
                    HintCounter firstTimerState = levelFragment.firstCounter;
                    // Hints work only in step 7, or in step 6 once the tutorial state is 4 and
                    // tutorialStepTimeout has run down to zero or below.
                    if (levelFragment.stepState == 7 || (levelFragment.stepState == 6 && GameFragment.getTutorialState() == 4 && levelFragment.tutorialStepTimeout <= 0.0f)) {
                        // With zero or fewer hints left and no counter running, the listener gets
                        // result 8 and no hint is taken.
                        if (firstTimerState.getHintsCount() <= 0 && !firstTimerState.isRunning()) {
                            if (levelFragment.listener != null) {
                                levelFragment.listener.onResult(8, null);
                            }
                            return;
                        }
                        // A running hint animation is checked after the no-hints path, so a locked
                        // screen can still report that hints ran out.
                        if (levelFragment.hintActive) {
                            return;
                        }
                        // Hints taken in step 6 are never added to hintsUsed, and a disabled
                        // tracker counts nothing either.
                        if (levelFragment.stepState != 6 && !levelFragment.statsTracker.disabled) {
                            levelFragment.statsTracker.hintsUsed++;
                        }
                        // A hint is deducted from the stored parameters and saved only when the
                        // counter is not running.
                        if (!firstTimerState.isRunning()) {
                            GameController gameStateManager = (GameController) levelFragment.getData();
                            gameStateManager.getClass();
                            boolean wasAtMax = false;
                            // wasAtMax records whether the count was full before this spend. For
                            // example, with a maximum of 3 and a count of 3 it is true, the count
                            // drops to 2 and the recovery start time is stamped. With a count of 2
                            // the time is left alone. Math.max keeps the stored count from going
                            // below 0.
                            if (GameController.getHintsCount() >= gameStateManager.getGameData().getMaxHintsCount()) {
                                wasAtMax = true;
                            }
                            ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintsCount(Math.max(GameController.getHintsCount() - 1, 0));
                            if (wasAtMax) {
                                ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis());
                            }
                            ((GameApplication) gameStateManager.gameState).saveGameParams();
                        }
                        // Cleared first so that, if no unfound item exists, null is what reaches
                        // startHintAnimation.
                        levelFragment.highlightedItem = null;
                        // In step 6 the fragment picks the item through findHintItem. Otherwise
                        // the first item in level order that is not yet found is taken.
                        if (levelFragment.stepState == 6) {
                            levelFragment.highlightedItem = levelFragment.findHintItem();
                        } else {
                            Iterator<LevelItem> it = levelFragment.level.getItems().iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                LevelItem next = it.next();
                                if (!next.isFound()) {
                                    levelFragment.highlightedItem = next;
                                    break;
                                }
                            }
                        }
                        levelFragment.startHintAnimation(levelFragment.highlightedItem);
                        // The menu is updated after the deduction above, so it shows the lowered
                        // count.
                        levelFragment.updateHintCounterMenu(levelFragment.menu);
                        if (levelFragment.stepState == 6) {
                            // Raising tutorialStepTimeout above zero closes the step-6 branch of the
                            // hint check until it counts down again.
                            levelFragment.tutorialStepTimeout = 3.6000001f;
                            if (levelFragment.listener != null) {
                                levelFragment.listener.onResult(24, null);
                            }
                        }
                        if (levelFragment.isAfterTutorialHinting()) {
                            levelFragment.afterTutorialTimer = 0.0f;
                        }
                        if (levelFragment.tutorialOfferPending) {
                            // Each hint moves offerTimer 2.3333333 closer to its cap of 12. For
                            // example, 10.5 becomes 12 and not 12.8333333.
                            levelFragment.offerTimer = Math.min(12.0f, levelFragment.offerTimer + 2.3333333f);
                        }
                        if (levelFragment.hintLimit == 2) {
                            levelFragment.pulseAccum = 0.0f;
                        }
                    }
                }
                return;
            }
            case 1: {
                // Skip button
                SettingsFragment settingsFragment2 = MainActivity.sharedFragmentHelper;
                GameFragment levelFragment2 = activity.findGameFragment();
                if (levelFragment2 != null) {
                    SkipController skipController = levelFragment2.skipController;
                    // Skip acts only in step 7. A pending skip adds the level to set 1 and moves
                    // the screen to state 8. With no skips left and no timer running the handler
                    // gets 9, otherwise 10.
                    if (levelFragment2.stepState == 7) {
                        if (levelFragment2.skipPending) {
                            levelFragment2.addToLevelSet(1, levelFragment2.levelId);
                            levelFragment2.setState(8);
                        } else if (skipController.getSkipsLeft() <= 0 && !skipController.isRunning()) {
                            if (levelFragment2.listener != null) {
                                levelFragment2.listener.onResult(9, null);
                            }
                        } else {
                            if (levelFragment2.listener != null) {
                                levelFragment2.listener.onResult(10, null);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                SettingsFragment settingsFragment3 = MainActivity.sharedFragmentHelper;
                // This branch needs no game fragment; only the activity is used.
                activity.exitWithOffers();
                return;
            }
            case 3:
                // Errors from dismiss are swallowed so back navigation still runs. The field is
                // nulled only after a dismiss that did not throw.
                try {
                    DialogFragment tutorialPopup = activity.tutorialPopup;
                    if (tutorialPopup != null) {
                        tutorialPopup.dismiss();
                        activity.tutorialPopup = null;
                    }
                } catch (Exception unused) {
                }
                // The flag is set before onBackNavigation, so it is already true during that call.
                activity.backPressed = true;
                activity.onBackNavigation();
                return;
            default: {
                SettingsFragment settingsFragment4 = MainActivity.sharedFragmentHelper;
                // Any unknown action code reports result 1 with no payload to the activity's own
                // handler.
                activity.onResult(1, null);
                return;
            }
        }
    }
}
