/*
 * Handles key events on the tutorial dialog. Only the release of the back key is acted on. It maps
 * the dialog's exitAction through ChoiceMapper. Action 1 dismisses the dialog and tells
 * MainActivity the step was dismissed with false. Actions 2 and 3 throw.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jalvono.ftdunlim.MainActivity;
import enums.ChoiceMapper;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final TutorialDialog tutorial;

    public BackKeyListener(TutorialDialog tutorialDialog) {
        this.tutorial = tutorialDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // reacts only to the release of the back key
        if (keyCode != 4 || keyEvent.getAction() != 1) {
            return false;
        }
        TutorialDialog tutorialDialog = this.tutorial;
        // exitAction is the constant 2 in TutorialDialog, so the branch taken depends only on what
        // ChoiceMapper returns for it.
        int action = ChoiceMapper.toAction(tutorialDialog.exitAction);
        if (action == 1) {
            tutorialDialog.dismiss();
            DialogHost listener = tutorialDialog.listener;
            if (listener != null) {
                ((MainActivity) listener).onTutorialPopupDismissed(tutorialDialog.step, false);
            }
        } else if (action == 2) {
            throw new IllegalStateException("not impl GOTO_HOME_SCREEN");
        } else if (action == 3) {
            throw new IllegalStateException("not impl ASK_TO_SKIP");
        }
        // Returning true consumes the back release even when the mapped action matches none of 1
        // to 3. The dialog's default back handling then does not run.
        return true;
    }
}
