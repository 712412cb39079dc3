/*
 * Handles the two buttons of LevelStatsDialog: action 0 exits, and any other action reads the
 * checked radio option and routes the game to match. Both paths dismiss the dialog first, then act
 * through its host cast to MainActivity, and report the decision as a stat event. When the host is
 * null, nothing beyond the dismissal happens.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;

import app.ftdunlim.dispatch.DispatchTask;
import enums.ChoiceMapper;

public final class NextActionClickListener implements DialogInterface.OnClickListener {
    public final LevelStatsDialog dialog;
    /**
     * 0 marks the exit button; any other value is treated as continue.
     */
    public final int action;

    public NextActionClickListener(LevelStatsDialog levelStatsDialog, int action) {
        this.action = action;
        this.dialog = levelStatsDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:

                LevelStatsDialog levelStatsDialog = this.dialog;

                // Exit navigates back and reports the decision "exit".
                levelStatsDialog.dismiss();
                DialogHost hostActivity = levelStatsDialog.host;
                if (hostActivity != null) {
                    ((MainActivity) hostActivity).onBackNavigation();
                    ((MainActivity) hostActivity).sendSimpleEvent("stat_user_behaviour", "chooseNextActionDialogDecision", "decision", "exit");
                }
                break;
            default:

                LevelStatsDialog levelStatsDialog2 = this.dialog;

                levelStatsDialog2.dismiss();
                if (levelStatsDialog2.host != null) {
                    // Maps the checked option to 1, 2 or 3 in button order, and to 0 when none is
                    // checked.
                    int choice = 1;
                    if (!levelStatsDialog2.firstChoice.isChecked()) {
                        if (levelStatsDialog2.secondChoice.isChecked()) {
                            choice = 2;
                        } else {
                            choice = levelStatsDialog2.thirdChoice.isChecked() ? 3 : 0;
                        }
                    }
                    MainActivity mainActivity = (MainActivity) levelStatsDialog2.host;
                    // With no option checked, the listener only navigates back and sends no event.
                    if (choice == 0) {
                        mainActivity.onBackNavigation();
                    } else {
                        GameFragment findGameFragment = mainActivity.findGameFragment();
                        // Branches on the index that ChoiceMapper returns. Index 0 starts the
                        // level with replayMode off. Index 1 refreshes the hint and skip counters
                        // and then starts the level with replayMode on. Index 2 either opens the
                        // publisher store page or shows the coins offers screen. Without a
                        // GameFragment, the first two branches only send the event.
                        int choiceIndex = ChoiceMapper.ordinal(choice);
                        if (choiceIndex != 0) {
                            if (choiceIndex != 1) {
                                if (choiceIndex == 2) {
                                    // Both conditions must hold for the listener to navigate back
                                    // and open the publisher's store page through a market URL.
                                    // Otherwise the back stack is popped and the coins offers
                                    // screen is shown.
                                    if (((GameController) mainActivity.getData()).getGameData().isMoreAppsNavigatesToPublisherPage()
                                            && ((GameController) mainActivity.getData()).getGameData().isPublisherStoreIdValid()) {
                                        mainActivity.onBackNavigation();
                                        DispatchTask dispatchTask = ((GameApplication) ((GameController) mainActivity.getData()).gameState).requestQueue;
                                        String publisherStoreId = ((GameController) mainActivity.getData()).getGameData().getPublisherStoreId();
                                        dispatchTask.openUrl("market://dev?id=" + publisherStoreId);
                                    } else {
                                        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                                        supportFragmentManager.popBackStack();
                                        mainActivity.showFragmentById(R.id.screen_coins_offers, true);
                                    }
                                }
                            } else if (findGameFragment != null) {
                                findGameFragment.replayMode = true;
                                // A failure while updating the menu counters is ignored so that
                                // the level still starts.
                                try {
                                    findGameFragment.updateHintCounterMenu(findGameFragment.menu);
                                    findGameFragment.updateSkipCounterMenu(findGameFragment.menu);
                                } catch (Exception ignore) {
                                }
                                findGameFragment.startLevel();
                            }
                        } else if (findGameFragment != null) {
                            findGameFragment.replayMode = false;
                            findGameFragment.startLevel();
                        }
                        // choice is 1, 2 or 3 here, because 0 was handled above without an event.
                        String decision;
                        if (choice == 1) {
                            decision = "CONTINUE";
                        } else if (choice == 2) {
                            decision = "REPLAY";
                        } else if (choice == 3) {
                            decision = "MORE_GAMES";
                        } else {
                            throw null;
                        }
                        mainActivity.sendSimpleEvent("stat_user_behaviour", "chooseNextActionDialogDecision", "decision", decision);
                    }
                }
                break;
        }
    }
}
