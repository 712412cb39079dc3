/*
 * Robolectric tests of the game's start and stop: the launcher opens MainActivity on the home
 * screen with the count of remaining levels, stopping removes the network listeners that the game
 * state and ad manager registered, and saved game params are read back from storage. The remaining
 * count is computed the same way the screen shows it, available minus finished minus won't-play.
 * The reload test saves params, runs onInit again and checks that a new params object comes back
 * with the saved values.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.jalvono.android.impl.network.NetworkChangeReceiver;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.ApplicationBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import connectivity.ConfigProvider;
import store.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityOnTheHomeScreenWithTheRemainingLevels() throws Exception {
        Activity activity = GameLauncher.start();

        assertTrue(activity instanceof MainActivity);
        // The application must be ready once start returns, or held purchases and tasks would not
        // have run yet.
        assertTrue(ApplicationBase.getInstance(activity).isReady);
        MainActivity main = (MainActivity) activity;
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
        GameController controller = (GameController) main.getData();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // Computed as the screen does: 12 available, 2 finished and 1 won't-play give 9, and at
        // least one level must remain.
        int remaining = controller.getAvailableLevels(true) - status.getFinishedCount(true) - status.getWontPlayCount(true);
        assertTrue(remaining > 0);
        assertEquals(String.valueOf(remaining), ((TextView) main.findViewById(R.id.count_remaining_aftp)).getText().toString());
    }

    @Test
    public void leavingTheGameDropsItsNetworkListeners() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        GameController game = (GameController) main.getData();
        ConfigProvider tracker = main.getConnectivityTracker();
        // The game state's callback is keyed by that object, so its key shows it is registered
        // while the game runs.
        assertTrue(tracker.callbacks.containsKey(game.gameState));

        GameLauncher.stop();

        // After stop both the game state's and the ad manager's callbacks are gone, and the static
        // network listener is cleared.
        assertFalse(tracker.callbacks.containsKey(game.gameState));
        assertFalse(tracker.callbacks.containsKey(game.adManager));
        assertNull(NetworkChangeReceiver.listener);
    }

    @Test
    public void storedGameParamsComeBackWhenTheGameStateLoadsAgain() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        GameApplication state = (GameApplication) ((GameController) main.getData()).gameState;
        GameParamsSTO params = (GameParamsSTO) AppHolder.gameParams.getSto();
        // The level id and extra hints are changed and saved before the reload, so loaded values
        // can only come from storage.
        params.setCurrentLevelId(4);
        params.setHintsCount(params.getHintsCount() + 7);
        int hints = params.getHintsCount();
        assertTrue(state.saveGameParams());

        state.onInit();

        GameParamsSTO loaded = (GameParamsSTO) AppHolder.gameParams.getSto();
        // A different object proves onInit read the params again instead of keeping the old one.
        assertTrue(loaded != params);
        assertEquals("game_params_stkey", loaded.getId());
        assertEquals(4, loaded.getCurrentLevelId());
        assertEquals(hints, loaded.getHintsCount());
    }
}
