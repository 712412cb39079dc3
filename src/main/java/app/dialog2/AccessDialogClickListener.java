package app.dialog2;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.SettingsActivity;

/**
 * Positive button of AccessDialog: choice 1 opens the settings screen, where access is bought;
 * choice 3 plays a skipped level. The negative button and a cancel are the "exit" decision
 * (DialogClickHandler, DialogCancelListener).
 */
public final class AccessDialogClickListener implements DialogInterface.OnClickListener {
    public final AccessDialog dialog;

    public AccessDialogClickListener(AccessDialog accessDialog) {
        this.dialog = accessDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AccessDialog accessDialog = this.dialog;
        accessDialog.dismiss();
        int decision = accessDialog.skippedChoice.isChecked() ? 3 : 1;
        if (accessDialog.listener == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) accessDialog.listener;
        // As in LevelLockedDialog: lastChoice always records the choice, defaultChoice only when
        // the player asked to remember it.
        AccessDialog.lastChoice = decision;
        AccessDialog.defaultChoice = accessDialog.rememberCheckBox.isChecked() ? decision : 0;
        String str;
        if (decision == 3) {
            GameFragment gameFragment = mainActivity.findGameFragment();
            if (gameFragment != null) {
                gameFragment.playSkippedLevel(gameFragment.getData().getGameMode(), accessDialog.info.wasChosenButOffline);
            }
            str = "CONTINUE_SKIPPED";
        } else {
            mainActivity.onBackNavigation();
            try {
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
            } catch (Exception ignored) {
            }
            str = "GET_ACCESS";
        }
        mainActivity.sendSimpleEvent("stat_user_behaviour", "getAccessDialogDecision", "decision", str);
    }
}
