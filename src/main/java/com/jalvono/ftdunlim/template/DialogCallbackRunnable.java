/*
 * Runs one of three callbacks, chosen by mode. Modes 0 and 1 report a dialog-close event, notify
 * the completion listener with code 2, and then run the continuation task if there is one. Mode 0
 * also advances the stored rate-dialog shown count when hadGone is set. Mode 1 refreshes ads in
 * that case. Any other mode runs the stored task at most once, then removes itself from the
 * pending collection and from the Handler.
 */
package com.jalvono.ftdunlim.template;

import android.os.Handler;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import listeners.CompletionListener;
import store.AppHolder;

import java.util.Collection;

/**
 * Runnable с тремя режимами: 0 — закрытие диалога оценки, 1 — закрытие диалога «рассказать»,
 * иначе — однократный запуск задачи, отложенной через {@link Handler}.
 */
public final class DialogCallbackRunnable implements Runnable {
    /**
     * Fixed at construction; 0 and 1 select the dialog branches, and any other value selects the
     * one-shot branch.
     */
    public final int mode;
    /**
     * A GameController in modes 0 and 1 and a Handler in the one-shot mode; run() casts it
     * accordingly.
     */
    public Object owner;
    public Runnable runnable;
    /**
     * In modes 0 and 1 this is an input flag that gates the count update or ad refresh. In the
     * one-shot mode it becomes true on the first run.
     */
    public boolean hadGone;
    /**
     * A CompletionListener in modes 0 and 1 and the Collection of pending runnables in the
     * one-shot mode.
     */
    public Object callback;

    /**
     * Leaves owner, runnable and callback null. Before run() they must be set to a Handler, a task
     * and the collection of pending runnables.
     */
    public DialogCallbackRunnable() {
        mode = 2;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    GameController g = (GameController) this.owner;
                    GameStateBase gameState = g.gameState;
                    ApplicationBase application = ((GameApplication) gameState).appContext;
                    Runnable r = this.runnable;
                    // The label ends with "_exit" when a continuation task is present and
                    // "_not_exit" when it is not.
                    application.reportSimpleEvent("stat_user_behaviour", "feedback", "Rate dialog".concat(r != null ? "_exit" : "_not_exit"),
                            "no");
                    if (hadGone) {
                        ((GameParamsSTO) AppHolder.gameParams.getSto())
                                .setLikeItRateItShownCount(((GameParamsSTO) AppHolder.gameParams.getSto())
                                .getLikeItRateItShownCount() + 1);
                        // The loop skips rate points already passed. Example: three points and a
                        // stored count of 0 give nthTime 1. If point 1 has passed, 2 is stored; if
                        // point 2 has not, the params are saved and the loop ends with 2.
                        int nthTime = ((GameParamsSTO) AppHolder.gameParams.getSto()).getLikeItRateItShownCount();
                        while (true) {
                            int countOfPoints = 1;
                            try {
                                // If the point list cannot be read, its size defaults to 1.
                                countOfPoints = g.getGameData().getCallLikeItRateItAfterLevels().size();
                            } catch (Exception e) {}
                            if (nthTime >= countOfPoints || !g.isRatePointPassed(nthTime)) {
                                ((GameApplication) gameState).saveGameParams();
                                break;
                            }
                            GameParamsSTO sto = (GameParamsSTO) AppHolder.gameParams.getSto();
                            nthTime++;
                            sto.setLikeItRateItShownCount(nthTime);
                        }
                    }
                    CompletionListener likeContr = (CompletionListener) this.callback;
                    if (likeContr != null) {
                        likeContr.onComplete(2);
                    }
                    if (r != null) {
                        r.run();
                    }
                    return;
                }
            case 1:
                {
                    Runnable r = this.runnable;
                    AdTemplate g = (AdTemplate) this.owner;
                    // Any exception in this branch, including a failing cast, ends it silently, so
                    // neither the listener nor the continuation task runs.
                    try {
                        ((GameApplication) ((GameController) g).gameState).appContext
                                .reportSimpleEvent("stat_user_behaviour", "feedback",
                                "Tell dialog".concat(r != null ? "_exit" : "_not_exit"), "no");
                        if (hadGone) {
                            g.refreshAds();
                        }
                        CompletionListener feedbackController = (CompletionListener) this.callback;
                        if (feedbackController != null) {
                            feedbackController.onComplete(2);
                        }
                        if (r != null) {
                            r.run();
                        }
                    } catch (Exception e) {}
                    return;
                }
            default:
                // задача выполняется не более одного раза
                synchronized (this) {
                    if (hadGone) {
                        return;
                    }
                    hadGone = true;
                }
                // Cleanup is in finally, so the entry leaves the collection and the Handler even
                // if the task throws. The references are then cleared.
                try {
                    this.runnable.run();
                } finally {
                    ((Collection) this.callback).remove(this);
                    ((Handler) this.owner).removeCallbacks(this);
                    this.callback = null;
                    this.owner = null;
                    this.runnable = null;
                }
                return;
        }
    }

    /**
     * Passing true for hadGone in the one-shot mode makes run() return without doing anything.
     */
    public DialogCallbackRunnable(AdTemplate game, Runnable runnable, boolean hadGone, CompletionListener feedbackController, int mode) {
        this.mode = mode;
        this.owner = game;
        this.runnable = runnable;
        this.hadGone = hadGone;
        this.callback = feedbackController;
    }
}
