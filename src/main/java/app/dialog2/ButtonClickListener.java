/*
 * Click handler for the tutorial popup's buttons: mode 0 for primary, any other mode for
 * secondary. Each click dismisses the dialog and reports to MainActivity by one of three routes. A
 * button that was delay-disabled calls onTutorialPopupDismissed with true. Otherwise the exit flag
 * chooses between onTutorialPopupAction and clearing tutorialPopup, then passing the step to
 * GameFragment.handleTutorialAction with 1. The exit flag swaps these two routes between the
 * primary and secondary buttons.
 */
package app.dialog2;

import android.view.View;

import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.MainActivity;
import payloads.TutorialInfo;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final TutorialDialog tutorial;
    /**
     * TutorialDialog passes true only for tutorial kind 11.
     */
    public final boolean exit;

    public ButtonClickListener(TutorialDialog tutorialDialog, boolean z, int i) {
        this.mode = i;
        this.tutorial = tutorialDialog;
        this.exit = z;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TutorialDialog tutorialDialog = this.tutorial;
                tutorialDialog.dismiss();
                // With no listener, a primary click only dismisses the dialog.
                if (tutorialDialog.listener != null) {
                    // primaryDelayed stays true after BlinkTask re-enables the button. A button
                    // that had a delay therefore always takes the dismissed route.
                    if (tutorialDialog.primaryDelayed) {
                        ((MainActivity) tutorialDialog.listener).onTutorialPopupDismissed(tutorialDialog.step, true);
                        return;
                    } else if (!this.exit) {
                        MainActivity mainActivity = (MainActivity) tutorialDialog.listener;
                        TutorialInfo tutorialState = tutorialDialog.step;
                        // tutorialPopup is cleared before the step is forwarded, so MainActivity
                        // no longer holds the popup.
                        mainActivity.tutorialPopup = null;
                        GameFragment findGameFragment = mainActivity.findGameFragment();
                        if (findGameFragment != null) {
                            findGameFragment.handleTutorialAction(tutorialState, 1);
                            return;
                        }
                        return;
                    } else {
                        ((MainActivity) tutorialDialog.listener).onTutorialPopupAction(tutorialDialog.step);
                        return;
                    }
                }
                return;
            default:
                TutorialDialog tutorialDialog2 = this.tutorial;
                tutorialDialog2.dismiss();
                // This mirrors the primary branch with the exit routes swapped. For example, in
                // kind 11 (exit true) the primary button calls onTutorialPopupAction, while the
                // secondary button goes to handleTutorialAction.
                if (tutorialDialog2.secondaryDelayed) {
                    ((MainActivity) tutorialDialog2.listener).onTutorialPopupDismissed(tutorialDialog2.step, true);
                    return;
                } else if (!this.exit) {
                    ((MainActivity) tutorialDialog2.listener).onTutorialPopupAction(tutorialDialog2.step);
                    return;
                } else {
                    MainActivity mainActivity2 = (MainActivity) tutorialDialog2.listener;
                    TutorialInfo tutorialState2 = tutorialDialog2.step;
                    mainActivity2.tutorialPopup = null;
                    GameFragment findGameFragment2 = mainActivity2.findGameFragment();
                    if (findGameFragment2 != null) {
                        findGameFragment2.handleTutorialAction(tutorialState2, 1);
                        return;
                    }
                    return;
                }
        }
    }
}
