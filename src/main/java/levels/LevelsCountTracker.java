package levels;

import android.content.SharedPreferences;

import com.jalvono.ftdunlim.GameApplication;

import app.ftdunlim.dispatch.DispatchTask;
import prefs.PrefsStore;

/**
 * What the home screen and the activity need beside the controller: the game state, its HTTP client
 * (store pages), the settings preferences, and the update preferences where the last known number
 * of levels is kept under "count" (the number the update check compares against).
 */
public final class LevelsCountTracker {
    public final GameApplication controller;
    public final DispatchTask dispatchTask;
    public final PrefsStore preferenceStore;

    public LevelsCountTracker(GameApplication controller) {
        this.controller = controller;
        this.dispatchTask = controller.secondaryQueue;
        this.preferenceStore = controller.getPrefSettings();
    }

    public SharedPreferences getPreferences() {
        return controller.updateScheduler.getPrefs();
    }

    public PrefsStore editPreferences() {
        return preferenceStore;
    }
}
