/*
 * Handles taps on the game screen's buttons, with the action chosen by the type given at
 * construction. Type 0 moves to the next level. Types 1 and 2 send result code 11 to the
 * fragment's listener, but only while a level is loaded. Type 3 shows a quit prompt, and any other
 * type restarts the level while either hint is showing.
 */
package com.jalvono.ftdunlim;

import android.view.View;
import android.view.ViewGroup;

import com.jalvono.ftdunlim.template.ResultHandler;

import com.google.android.material.snackbar.Snackbar;

public final class ButtonClickListener implements View.OnClickListener {

    public final GameFragment game;
    public final int type;

    public ButtonClickListener(GameFragment game, int type) {
        this.type = type;
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                GameFragment game = this.game;
                // Hides the hint button (4 is View.INVISIBLE) before the next level starts.
                game.hintButton.setVisibility(4);
                // Logging errors are ignored, so a failed analytics call cannot block the level
                // change.
                try {
                    if (game.isTutorialContext()) {
                        // In the tutorial context, the finished level's found count is logged with
                        // the reason "next".
                        game.logLevelEnd(game.level.getFoundCount(), "next");
                    }
                    game.logLevelHowEvent("next", true);
                } catch (Exception e) {
                }
                // clearTrail runs before startLevel, so the new level begins without the previous
                // trail.
                game.clearTrail();
                game.startLevel();
                // Pairs with UiUpdateRunnable type 11, which shows the exit offer at level end when
                // this setting is off.
                if (game.getData().getAdsSettings().isCallEndLevelInterstitialAfterClickNextBttn()) {
                    game.showExitOffer();
                }
                return;
            }
            case 1: {
                GameFragment game3 = this.game;
                // With no level loaded, the tap does nothing even when a listener is set.
                if (game3.level != null) {
                    ResultHandler handler = game3.listener;
                    if (handler != null) {
                        handler.onResult(11, null);
                    }
                }
                return;
            }
            case 2: {
                GameFragment game4 = this.game;
                if (game4.level != null) {
                    ResultHandler handler = game4.listener;
                    if (handler != null) {
                        handler.onResult(11, null);
                    }
                }
                return;
            }
            case 3: {
                final GameFragment game2 = this.game;
                final ViewGroup nodeName2 = game2.overlayGroup;
                // The prompt text comes from the app's stringProvider. The cast needs
                // getData().gameState to be a GameApplication, otherwise it throws.
                final GameApplication app2 = (GameApplication) game2.getData().gameState;
                Integer questionId = R.string.game_quit_question;
                // A long Snackbar anchored on overlayGroup.
                final Snackbar msgDlg2 = Snackbar.make(nodeName2, app2.stringProvider.getString(questionId), Snackbar.LENGTH_LONG);
                // The positive choice goes to ConfirmDialogListener, which takes no action; the
                // quit action leaves the level for the previous screen.
                msgDlg2.addCallback(new ConfirmDialogListener());
                final GameApplication app3 = (GameApplication) game2.getData().gameState;
                Integer quitId = R.string.game_quit;
                // Quit calls the activity's onBackPressed, so getActivity() must be non-null when
                // the action is tapped.
                msgDlg2.setAction(app3.stringProvider.getString(quitId), quitView -> game2.getActivity().onBackPressed());
                msgDlg2.show();
                return;
            }
            default: {
                GameFragment game5 = this.game;
                // The tap restarts the level only while either hint is visible; otherwise it is
                // ignored.
                if (game5.secondHintVisible || game5.firstHintVisible) {
                    game5.startLevel();
                }
                return;
            }
        }
    }
}
