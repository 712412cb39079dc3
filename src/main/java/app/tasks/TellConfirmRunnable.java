package app.tasks;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.template.AdTemplate;

import dialogs.PromptSpec;
import listeners.CompletionListener;
import store.AppHolder;

/**
 * The "tell" answer of the tell-a-friend dialog (TaskRunnable's kind 4): logs the answer, counts
 * every tell point as shown, opens the share chooser with the prompt's share text, tells the
 * listener and runs the follow-up.
 */
public final class TellConfirmRunnable implements Runnable {
    public final AdTemplate template;
    public final Runnable runnable;
    public final PromptSpec prompt;
    public final CompletionListener listener;

    public TellConfirmRunnable(AdTemplate template, Runnable runnable, PromptSpec prompt, CompletionListener listener) {
        this.template = template;
        this.runnable = runnable;
        this.prompt = prompt;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Runnable runnable = this.runnable;
        AdTemplate template = this.template;
        // Any exception ends the remaining steps, including the listener and the runnable.
        // Nothing is rethrown.
        try {
            ((GameApplication) ((GameController) template).gameState).appContext.reportSimpleEvent("stat_user_behaviour", "feedback",
                    "Tell dialog" + (runnable != null ? "_exit" : "_not_exit"), "yes");
            if (template.shouldCountTell()) {
                GameController gameController = (GameController) template;
                GameParamsSTO sto = (GameParamsSTO) AppHolder.gameParams.getSto();
                int i = 1;
                try {
                    // The stored count is the number of entries in the
                    // call-tell-after-levels list; a list of 3 levels stores 3.
                    i = gameController.getGameData().getCallTellAfterLevels().size();
                } catch (Exception e2) {
                    // keeps the default count of 1
                }
                sto.setTellShownCount(i);
                ((GameApplication) gameController.gameState).saveGameParams();
            }
            // Feedback opens before the listener and the runnable, so both run after it.
            template.openFeedback(prompt.shareTitle, prompt.shareText);
            if (listener != null) {
                listener.onComplete(2);
            }
            // The runnable runs last, after the state was saved and the listener notified.
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception e3) {
        }
    }
}
