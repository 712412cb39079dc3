package dialogaction;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.template.AdTemplate;

import app.ftdunlim.dispatch.DispatchTask;
import listeners.CompletionListener;
import store.AppHolder;

/**
 * The "rate" answer of the rate dialog, the twin of DialogCallbackRunnable's mode 0: logs the
 * answer, stops further rate prompts, opens the app's store page, tells the listener and runs the
 * follow-up.
 */
public final class DialogAction implements Runnable {
    public final int kind;
    public final AdTemplate game;
    public final Runnable runnable;
    public final CompletionListener listener;

    public DialogAction(AdTemplate game, Runnable runnable, CompletionListener listener, int kind) {
        this.kind = kind;
        this.game = game;
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Runnable r = this.runnable;
        // As in the tell dialog, failures are swallowed, including those from the follow-up.
        try {
            GameController g = (GameController) this.game;
            GameApplication app = (GameApplication) g.gameState;
            app.appContext.reportSimpleEvent("stat_user_behaviour", "feedback",
                    "Rate dialog".concat(r != null ? "_exit" : "_not_exit"), "yes");
            // Once rated, every rate point counts as shown.
            int countOfPoints = 1;
            try {
                countOfPoints = g.getGameData().getCallLikeItRateItAfterLevels().size();
            } catch (Exception e) {}
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setLikeItRateItShownCount(countOfPoints);
            app.saveGameParams();
            DispatchTask dispatchTask = app.secondaryQueue;
            dispatchTask.openMarketPage(dispatchTask.packageId);
            if (listener != null) {
                listener.onComplete(2);
            }
            if (r != null) {
                r.run();
            }
        } catch (Exception e) {}
    }
}
