/*
 * Starts the whole game under Robolectric and checks how the played, skipped, finished and
 * won't-play marks of the level-status store steer the choice of the next free downloaded level.
 * The store is fetched from AppHolder on each use. The controller picks levels from it, and the
 * game state saves it and loads it again in onInit.
 */
package com.jalvono.ftdunlim.storage.sto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameLauncher;
import com.jalvono.ftdunlim.MainActivity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import store.AppHolder;

/** The level marks and queries that the choice of the next level rests on, on the embedded levels. */
@RunWith(RobolectricTestRunner.class)
public class LevelsStatusSTOTest {
    /**
     * The ids the tests expect among the levels embedded in the app.
     */
    private static final List<Integer> EMBEDDED = Arrays.asList(1, 2, 3, 4, 5, 3841);

    private GameController controller;
    private GameApplication state;

    @Before
    public void start() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        controller = (GameController) main.getData();
        state = (GameApplication) controller.gameState;
    }

    private static LevelsStatusSTO status() {
        // Looked up on every call, so after onInit reloads the store the test queries whatever
        // object the holder holds then.
        return (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
    }

    private int next() {
        // Passes an empty ignore set; a levelId of zero or less means that no level fits.
        return controller.nextDownloadedLevel(new HashSet<>(), LockFilter.ONLY_FREE).levelId;
    }

    @Test
    public void theNextLevelIsAnUnplayedEmbeddedOneUntilNoneIsLeft() {
        assertTrue(EMBEDDED.contains(next()));

        // With every embedded level but 3 played, 3 is the only candidate, and ignoring it leaves
        // none.
        for (int id : EMBEDDED) if (id != 3) status().markAsPlayed(id);
        assertEquals(3, next());
        HashSet<Integer> ignored = new HashSet<>(Arrays.asList(3));
        assertTrue(controller.nextDownloadedLevel(ignored, LockFilter.ONLY_FREE).levelId <= 0);

        // Skipping removes 3 from first plays but puts it in the after-skip list.
        status().markAsSkipped(3);
        assertTrue("a skipped level is not played again as a first play", next() <= 0);
        assertTrue(status().getLevelIdsForPlayAfterSkipAsIntArray(true, DownloadState.ANY, null, LockFilter.ANY).contains(3));
        assertEquals(1, status().getSkippedCount(true));

        // Playing and fully completing 3 clears its skip, so the skipped count drops from 1 to 0
        // and the finished count becomes 1.
        status().markAsPlayed(3);
        status().markAsFullyCompleted(3);
        assertEquals(0, status().getSkippedCount(true));
        assertFalse(status().getLevelIdsForPlayAfterSkipAsIntArray(true, DownloadState.ANY, null, LockFilter.ANY).contains(3));
        assertEquals(1, status().getFinishedCount(true));
        assertTrue(status().isLevelIdReplayableAfterDownload(3, true, null, false));

        // A won't-play level counts as replayable only when the last argument is true.
        status().markAsWontPlay(2);
        assertEquals(1, status().getWontPlayCount(true));
        assertFalse(status().isLevelIdReplayableAfterDownload(2, true, null, false));
        assertTrue(status().isLevelIdReplayableAfterDownload(2, true, null, true));
    }

    @Test
    public void marksSurviveSavingAndLoadingAgainAndResetClearsThem() {
        status().markAsPlayed(4);
        status().markAsFullyCompleted(4);
        status().markAsSkipped(5);
        // The store is saved, then read again by onInit. The skip of 5 survives without marking 5
        // as played.
        assertTrue(state.saveLevelsStatus());

        state.onInit();

        assertTrue(status().isLevelMarkedAsPlayed(4));
        assertEquals(1, status().getFinishedCount(true));
        assertEquals(1, status().getSkippedCount(true));
        assertFalse(status().isLevelMarkedAsPlayed(5));

        status().reset(true, true);
        assertEquals(0, status().getPlayedCount(false));
        assertEquals(0, status().getSkippedCount(true));
        assertTrue(EMBEDDED.contains(next()));
    }
}
