/*
 * Routes the cancel event of many different dialogs through one listener class. The constructor
 * stores a mode number and a target object, and onCancel switches on the mode and casts the target
 * to the type that mode expects. Modes 0 and 1 run the self-promo presenter's cancel callback. The
 * dialog modes dismiss their dialog and then report an exit to the host activity, move the game
 * controller to state 2, or do both. A target of the wrong type for its mode fails with a
 * ClassCastException only when the dialog is cancelled, so mode and target must be chosen together
 * when the listener is built.
 */
package ads.manager;

import android.content.DialogInterface;

import app.dialog.DialogHelper;
import app.dialog2.AccessDialog;
import app.dialog2.DialogHost;
import app.dialog2.FilterDialog;
import app.dialog2.LevelLockedDialog;
import app.dialog2.LevelStatsDialog;
import app.dialog2.OfferDialog;
import app.dialog2.RecoveryDialog;
import app.dialog2.RecoveryTimeDialog;
import app.dialog2.TutorialDialog;

import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.template.Listener;
import com.jalvono.ftdunlim.template.Observer;

/**
 * Each instance is fixed at construction and serves one dialog; for example, showDialog builds new
 * DialogCancelListener(presenter, 0).
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Selects the branch in onCancel: 0 to 9 each have their own case, and any other value falls
     * to the LevelLockedDialog branch.
     */
    public final int mode;
    /**
     * Its runtime type must match the mode: SelfPromoDialogPresenter for 0, PromoIconListener for
     * 1, Runnable for 2, the named dialog classes for 3 to 9, and LevelLockedDialog for anything
     * else.
     */
    public final Object target;

    /**
     * Takes the target first and the mode second, the reverse of the field order.
     */
    public DialogCancelListener(Object obj, int i10) {
        this.mode = i10;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                // Mode 0 runs the cancel callback that requestPart stored; if none was stored,
                // cancelling does nothing more.
                SelfPromoDialogPresenter selfPromoDialogPresenter = (SelfPromoDialogPresenter) this.target;
                Runnable runnable = selfPromoDialogPresenter.cancelCallback;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 1:
                // Mode 1: the presenter is read from the PromoIconListener that showDialog fills
                // with the presenter before the icon load starts.
                Runnable runnable2 = ((PromoIconListener) this.target).presenter.cancelCallback;
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
            case 2:
                // Mode 2: the target must be a Runnable. It is passed to DialogHelper.runOnUi and not run here.
                DialogHelper.runOnUi((Runnable) this.target);
                return;
            case 3:
                // The dialog is dismissed before the host navigates back, so with no host the
                // dismiss is the only effect.
                LevelStatsDialog levelStatsDialog = (LevelStatsDialog) this.target;
                levelStatsDialog.dismiss();
                DialogHost hostActivity = levelStatsDialog.host;
                if (hostActivity != null) {
                    // The host must be a MainActivity; any other DialogHost fails the cast.
                    MainActivity mainActivity = (MainActivity) hostActivity;
                    mainActivity.onBackNavigation();
                    // The exit is recorded as an analytics event in the stat_user_behaviour
                    // category, with decision set to exit.
                    mainActivity.sendSimpleEvent("stat_user_behaviour", "chooseNextActionDialogDecision", "decision", "exit");
                    return;
                }
                return;
            case 4:
                // Mode 4 mirrors mode 3 for the access dialog and reports under its own event
                // name.
                AccessDialog accessDialogFragment = (AccessDialog) this.target;
                accessDialogFragment.dismiss();
                DialogHost dialogListener = accessDialogFragment.listener;
                if (dialogListener != null) {
                    MainActivity mainActivity2 = (MainActivity) dialogListener;
                    mainActivity2.onBackNavigation();
                    mainActivity2.sendSimpleEvent("stat_user_behaviour", "getAccessDialogDecision", "decision", "exit");
                    return;
                }
                return;
            case 5:
                // Modes 5 to 8 share one pattern: dismiss, then move the game controller to state
                // 2 if the dialog holds one.
                RecoveryTimeDialog recoveryTimeDialog = (RecoveryTimeDialog) this.target;
                recoveryTimeDialog.dismiss();
                GameController gameStateManager = recoveryTimeDialog.game;
                if (gameStateManager != null) {
                    if (gameStateManager == null) {
                        gameStateManager = null;
                    }
                }
                if (gameStateManager != null) {
                    if (gameStateManager == null) {
                        gameStateManager = null;
                    }
                    gameStateManager.onStateChanged(2);
                }
                // The analytics event follows the state change and is sent only when a listener is
                // attached; that listener must be a MainActivity.
                Observer observer = recoveryTimeDialog.listener;
                if (observer != null) {
                    ((MainActivity) observer).sendSimpleEvent("stat_user_behaviour", "hintRecoveryDialogPress", "press", "wait");
                    return;
                }
                return;
            case 6:
                // Mode 6 resets the game state like mode 5, then tells the host that the
                // how-to-play screen was closed.
                OfferDialog offerDialog = (OfferDialog) this.target;
                offerDialog.dismiss();
                GameController gameStateManager2 = offerDialog.game;
                if (gameStateManager2 != null) {
                    if (gameStateManager2 == null) {
                        gameStateManager2 = null;
                    }
                }
                if (gameStateManager2 != null) {
                    if (gameStateManager2 == null) {
                        gameStateManager2 = null;
                    }
                    gameStateManager2.onStateChanged(2);
                }
                DialogHost offerListener = offerDialog.listener;
                if (offerListener != null) {
                    // The options flag and true are passed to onHowToPlayClosed; any exception
                    // there, a failed cast included, is swallowed, so the cancel still completes.
                    try {
                        boolean z = offerDialog.options.old;
                        ((MainActivity) offerListener).onHowToPlayClosed(z, true);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                return;
            case 7:
                // Mode 7 only dismisses the dialog and resets the game state; it sends no event.
                FilterDialog filterDialog = (FilterDialog) this.target;
                filterDialog.dismiss();
                GameController gameStateManager3 = filterDialog.game;
                if (gameStateManager3 != null) {
                    if (gameStateManager3 == null) {
                        gameStateManager3 = null;
                    }
                }
                if (gameStateManager3 != null) {
                    if (gameStateManager3 == null) {
                        gameStateManager3 = null;
                    }
                    gameStateManager3.onStateChanged(2);
                    return;
                }
                return;
            case 8:
                // Mode 8 follows mode 5 but reads its listener from callback and reports
                // skipRecoveryDialogPress.
                RecoveryDialog recoveryDialog = (RecoveryDialog) this.target;
                recoveryDialog.dismiss();
                GameController gameStateManager4 = recoveryDialog.game;
                if (gameStateManager4 != null) {
                    if (gameStateManager4 == null) {
                        gameStateManager4 = null;
                    }
                }
                if (gameStateManager4 != null) {
                    if (gameStateManager4 == null) {
                        gameStateManager4 = null;
                    }
                    gameStateManager4.onStateChanged(2);
                }
                Listener listener = recoveryDialog.callback;
                if (listener != null) {
                    ((MainActivity) listener).sendSimpleEvent("stat_user_behaviour", "skipRecoveryDialogPress", "press", "wait");
                    return;
                }
                return;
            case 9:
                ((TutorialDialog) this.target).dismiss();
                return;
            default:
                // Every mode not matched above, negative values included, lands here, so an
                // unexpected mode with any other target type throws on the cast.
                LevelLockedDialog levelLockedDialog = (LevelLockedDialog) this.target;
                levelLockedDialog.dismiss();
                DialogHost dialogCallback = levelLockedDialog.callback;
                if (dialogCallback != null) {
                    MainActivity mainActivity3 = (MainActivity) dialogCallback;
                    mainActivity3.onBackNavigation();
                    mainActivity3.sendSimpleEvent("stat_user_behaviour", "useAccessDialogDecision", "decision", "exit");
                    return;
                }
                return;
        }
    }
}
