/*
 * Handles both buttons of the locked-level dialog. Mode 0 dismisses the dialog, navigates back and
 * logs an exit. Any other mode dismisses the dialog and reads the first choice. It stores the
 * choice in LevelLockedDialog's static lastChoice and defaultChoice. It then either loads or
 * downloads the locked level, or plays a skipped level, and logs the decision as USE_ACCESS or
 * CONTINUE_SKIPPED. Both paths expect the dialog's callback to be a MainActivity.
 */
package app.dialog2;

import android.content.DialogInterface;

import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import payloads.LevelData;

/**
 * The same class serves both buttons, and mode picks the behaviour: 0 for exit, any other value
 * for confirm.
 */
public final class AccessDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final LevelLockedDialog dialog;

    public AccessDialogClickListener2(LevelLockedDialog levelLockedDialog, int i) {
        this.mode = i;
        this.dialog = levelLockedDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                LevelLockedDialog levelLockedDialog = this.dialog;
                // The dialog is dismissed before the callback check, so it closes even when no
                // callback is attached.
                levelLockedDialog.dismiss();
                if (levelLockedDialog.callback != null) {
                    // The callback must be a MainActivity. Any other implementation fails this
                    // cast with a ClassCastException.
                    MainActivity mainActivity = (MainActivity) levelLockedDialog.callback;
                    mainActivity.onBackNavigation();
                    mainActivity.sendSimpleEvent("stat_user_behaviour", "useAccessDialogDecision", "decision", "exit");
                }
                return;
            default:
                LevelLockedDialog levelLockedDialog2 = this.dialog;
                levelLockedDialog2.dismiss();
                // 1 = use access, 2 = continue skipped
                int decision = levelLockedDialog2.firstChoice.isChecked() ? 1 : 2;
                // With a null callback the choice is not recorded, nothing is played and no event
                // is sent. Only the dismissal happens.
                if (levelLockedDialog2.callback != null) {
                    boolean isChecked = levelLockedDialog2.rememberCheckBox.isChecked();
                    LevelData levelData = levelLockedDialog2.levelData;
                    MainActivity mainActivity2 = (MainActivity) levelLockedDialog2.callback;
                    // lastChoice always records the choice. defaultChoice keeps it only when the
                    // checkbox is checked and is reset to 0 otherwise. For example, checked with
                    // the first choice leaves both at 1.
                    LevelLockedDialog.lastChoice = decision;
                    if (!isChecked) {
                        LevelLockedDialog.defaultChoice = 0;
                    }
                    if (isChecked) {
                        LevelLockedDialog.defaultChoice = decision;
                    }
                    // If no game fragment is found, no level action runs, but the choice is still
                    // stored and the event is still sent.
                    GameFragment gameFragment = mainActivity2.findGameFragment();
                    if (decision == 1) {
                        if (gameFragment != null) {
                            int levelNumber = levelData.lockedLevelId;
                            int resolution = levelData.resolution;
                            // isForDownload chooses between loading the level locally and
                            // downloading it. Both calls use the locked level id and resolution
                            // taken from levelData.
                            if (!levelData.isForDownload) {
                                gameFragment.loadLevel(levelNumber, resolution, false, false);
                            } else {
                                gameFragment.downloadLevel(1, levelNumber, resolution, true);
                            }
                        }
                    } else if (gameFragment != null) {
                        boolean wasChosenButOffline = levelData.wasChosenButOffline;
                        // Plays a skipped level in the current game mode, passing whether the
                        // locked level was picked while offline.
                        gameFragment.playSkippedLevel(gameFragment.getData().getGameMode(), wasChosenButOffline);
                    }
                    String str;
                    // Maps the decision to the event value. For example, checking the first choice
                    // gives 1, which sends USE_ACCESS, and any other state gives 2, which sends
                    // CONTINUE_SKIPPED.
                    if (decision != 1) {
                        if (decision != 2) {
                            throw null;
                        }
                        str = "CONTINUE_SKIPPED";
                    } else {
                        str = "USE_ACCESS";
                    }
                    mainActivity2.sendSimpleEvent("stat_user_behaviour", "useAccessDialogDecision", "decision", str);
                }
                return;
        }
    }
}
