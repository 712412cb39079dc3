package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.jalvono.common.storage.STOWrapper;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import app.dialog2.AccessDialog;
import app.dialog2.LevelLockedDialog;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import levels.LevelEntry;
import levels.LevelEntryList;
import levels.LevelPick;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import prefs.PrefsStore;
import store.AppHolder;

/**
 * The controller's rules as the running game applies them: hints and skips that come back over
 * time, locked-level accesses and their daily rewarded-video reset, the unlimited purchases and
 * their suspension, and the pick of a level weighted by picture quality.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameRulesTest {

    private MainActivity main;
    private GameController controller;
    private GameParamsSTO params;

    @Test
    public void hintsAndSkipsComeBackOverTimeUpToTheMaximum() throws Exception {
        GameFragment game = play();
        int maxHints = controller.getGameData().getMaxHintsCount();
        long hintPeriod = controller.getGameData().getHintRecoveryPeriodSec() * 1000L;
        assertEquals(maxHints, GameController.getHintsCount());
        assertEquals(0, params.getHintRecoveryStartedOnTimeMsec());
        // Using a hint at the maximum starts the recovery clock; at once nothing comes back.
        long before = System.currentTimeMillis();
        hintButton().performClick();
        GameLauncher.idle();
        assertEquals(maxHints - 1, GameController.getHintsCount());
        long started = params.getHintRecoveryStartedOnTimeMsec();
        assertTrue(started >= before && started <= System.currentTimeMillis());
        game.updateHintCounterMenu(game.menu);
        assertEquals(maxHints - 1, GameController.getHintsCount());
        // One period later the hint is back and the clock stops at the maximum.
        params.setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis() - hintPeriod - 1000);
        game.updateHintCounterMenu(game.menu);
        GameLauncher.idle();
        assertEquals(maxHints, GameController.getHintsCount());
        assertEquals(0, params.getHintRecoveryStartedOnTimeMsec());
        assertEquals("" + maxHints, hintCount().getText().toString());
        // Two and a half periods bring two hints; the clock moves on by the two periods spent.
        long start = System.currentTimeMillis() - hintPeriod * 5 / 2;
        params.setHintsCount(1);
        params.setHintRecoveryStartedOnTimeMsec(start);
        game.updateHintCounterMenu(game.menu);
        assertEquals(3, GameController.getHintsCount());
        assertEquals(start + 2 * hintPeriod, params.getHintRecoveryStartedOnTimeMsec());
        // The count and the clock survive a restart: a new store loads what was saved.
        STOWrapper<GameParamsSTO, ?> reloaded = new STOWrapper<>(new GameParamsSTO("game_params_stkey", AppHolder.defaultGameParams));
        assertTrue(controller.gameState.primaryStorage.load(reloaded, false, true, true));
        assertEquals(3, reloaded.getSto().getHintsCount());
        assertEquals(start + 2 * hintPeriod, reloaded.getSto().getHintRecoveryStartedOnTimeMsec());
        // However long the wait, hints stop at the maximum.
        params.setHintsCount(0);
        params.setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis() - 100 * hintPeriod);
        game.updateHintCounterMenu(game.menu);
        assertEquals(maxHints, GameController.getHintsCount());
        // When the timer's circle closes in the game loop, one hint comes back and a new period
        // starts.
        params.setHintsCount(maxHints - 2);
        params.setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis() - hintPeriod + 300);
        game.updateHintCounterMenu(game.menu);
        assertEquals(maxHints - 2, GameController.getHintsCount());
        before = System.currentTimeMillis();
        assertTrue(waitFor(() -> GameController.getHintsCount() == maxHints - 1, 3000));
        assertTrue(params.getHintRecoveryStartedOnTimeMsec() >= before);
        // At the maximum the timer gives nothing more.
        game.firstCounter.reset();
        game.firstCounter.reset();
        assertEquals(maxHints, GameController.getHintsCount());

        // Skips follow the same rules with their own maximum, period and clock.
        int maxSkips = controller.getGameData().getMaxSkipsCount();
        long skipPeriod = controller.getGameData().getSkipRecoveryPeriodSec() * 1000L;
        assertEquals(maxSkips, GameController.getSkipsCount());
        // A skip confirmed in the skip dialog at the maximum starts the skip clock.
        before = System.currentTimeMillis();
        main.optionsMenu.findItem(2131361876).getActionView().findViewById(2131361927).performClick();
        GameLauncher.idle();
        DialogFragment skipDialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PoDF");
        ((AlertDialog) skipDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameLauncher.idle();
        assertEquals(maxSkips - 1, GameController.getSkipsCount());
        started = params.getSkipRecoveryStartedOnTimeMsec();
        assertTrue(started >= before && started <= System.currentTimeMillis());
        start = System.currentTimeMillis() - skipPeriod * 3 / 2;
        params.setSkipsCount(0);
        params.setSkipRecoveryStartedOnTimeMsec(start);
        game.updateSkipCounterMenu(game.menu);
        GameLauncher.idle();
        assertEquals(1, GameController.getSkipsCount());
        assertEquals(start + skipPeriod, params.getSkipRecoveryStartedOnTimeMsec());
        assertEquals("1", ((TextView) main.optionsMenu.findItem(2131361876).getActionView().findViewById(2131361929)).getText().toString());
        reloaded = new STOWrapper<>(new GameParamsSTO("game_params_stkey", AppHolder.defaultGameParams));
        controller.gameState.primaryStorage.load(reloaded, false, true, true);
        assertEquals(1, reloaded.getSto().getSkipsCount());
        assertEquals(start + skipPeriod, reloaded.getSto().getSkipRecoveryStartedOnTimeMsec());
        for (int i = 0; i < maxSkips + 1; i++) {
            game.skipController.reset();
        }
        assertEquals(maxSkips, GameController.getSkipsCount());
        assertEquals(0, params.getSkipRecoveryStartedOnTimeMsec());
    }

    @Test
    public void lockedLevelsTakeAnAccessAndTheRewardedVideoCountResetsOnANewDay() throws Exception {
        GameFragment game = play();
        int playedId = game.levelId;
        // Every level locked: the next level is offered through the access dialog, which keeps the
        // accesses won by rewarded video on the same day.
        LevelsMeta meta = controller.gameState.getLevelsMeta();
        for (int id : meta.getLevelsIds()) {
            LevelsMeta.LevelMeta level = meta.getLevelMeta(id);
            metaMap(meta).put(id, new LevelsMeta.LevelMeta(level.getQuality(), level.getLicenseId(), level.getAuthorId(),
                    level.getSiteId(), level.getSitePictureId(), 1));
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        assertEquals(today, params.getAccessesByRVWereResetOnDayOfYear());
        params.incCountOfAccessesRecoveredByRV();
        params.incCountOfAccessesRecoveredByRV();
        params.setCurrentLevelId(0);
        game.addToLevelSet(3, playedId);
        game.startLevel();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GADF") != null, 3000));
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("GADF");
        assertEquals(2, params.getCountOfAccessesRecoveredByRV());
        // The next day the access dialog starts the count again.
        setResetDay(today % 365 + 1);
        ((DialogFragment) dialog).dismiss();
        GameLauncher.idle();
        game.startLevel();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GADF") != null, 3000));
        assertEquals(0, params.getCountOfAccessesRecoveredByRV());
        assertEquals(today, params.getAccessesByRVWereResetOnDayOfYear());
        // Accesses bought are added; spending more than is held is refused when asked to, else
        // leaves none.
        assertEquals(0, GameController.getLockedAccessesCount());
        assertTrue(controller.addLockedAccesses(3, false, true));
        assertFalse(controller.addLockedAccesses(-5, true, true));
        assertEquals(3, GameController.getLockedAccessesCount());
        assertTrue(controller.addLockedAccesses(-5, false, true));
        assertEquals(0, GameController.getLockedAccessesCount());
        // A locked level played for the first time takes an access and stays unlocked.
        int lockedId = dialog.getArguments().getInt("lockedLevelId");
        int format = dialog.getArguments().getInt("resolution");
        assertTrue(controller.isLevelLocked(lockedId));
        controller.addLockedAccesses(1, false, true);
        game.loadLevel(lockedId, format, false, false);
        assertTrue(waitFor(() -> game.stepState == 7 && game.levelId == lockedId, 5000));
        assertEquals(0, GameController.getLockedAccessesCount());
        assertFalse(controller.isLevelLocked(lockedId));
        // The home screen resets the rewarded-video count too when the day has changed.
        main.showFragmentById(345872987, false);
        GameLauncher.idle();
        params.incCountOfAccessesRecoveredByRV();
        setResetDay(today == 1 ? 2 : today - 1);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onResume();
            }
        }
        assertEquals(0, params.getCountOfAccessesRecoveredByRV());
        assertEquals(today, params.getAccessesByRVWereResetOnDayOfYear());
    }

    @Test
    public void aLockedLevelIsPlayedOnlyWithAnAccessAndTheOffersMatchTheAccessesAndSkipsHeld() throws Exception {
        // Levels 4 and 5 locked, 3 the last free one: skipping it leaves only the locked ones.
        GameFragment game = playLevel3With(4, 5);
        skip();
        DialogFragment access = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GADF");
        assertNotNull("no access held: the get-access offer", access);
        assertTrue(MainActivityDialogsTest.texts(access.getDialog()).contains("2/0"));
        assertFalse("the level skipped now is not offered", ((AccessDialog) access).skippedChoice.isEnabled());
        access.dismiss();
        // Played without an access, the locked level is refused and not resumed.
        game.loadLevel(4, 2, false, false);
        assertTrue(waitFor(() -> ShadowToast.showedToast(main.getString(R.string.msg_nobody_used_open_gift2)), 3000));
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GADF") != null, 3000));
        assertNotEquals(7, game.stepState);
        assertFalse(GameController.isLevelPlayed(4));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GADF")).dismiss();
        GameLauncher.idle();
        // With an access held the locked-level offer uses it, and its skipped choice is off.
        params.setLockedLevelsAccessesCount(1);
        game.startLevel();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UAWSDDF") != null, 3000));
        LevelLockedDialog locked = (LevelLockedDialog) main.getSupportFragmentManager().findFragmentByTag("UAWSDDF");
        assertTrue(MainActivityDialogsTest.texts(locked.getDialog()).contains("2/1"));
        assertFalse(locked.secondChoice.isEnabled());
        int lockedId = locked.getArguments().getInt("lockedLevelId");
        ((AlertDialog) locked.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> game.stepState == 7 && game.levelId == lockedId, 5000));
        assertEquals(0, GameController.getLockedAccessesCount());
    }

    @Test
    public void whenOnlySkippedLevelsAreLeftWhatNextOffersThemAndContinuePlaysOne() throws Exception {
        GameFragment game = playLevel3With();
        skip();
        DialogFragment next = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CNADF");
        assertNotNull(next);
        assertFalse(ShadowToast.showedToast(main.getString(2131952002)));
        assertTrue(ShadowToast.showedToast(main.getString(2131952406)));
        ((AlertDialog) next.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> game.stepState == 7 && game.levelId == 3, 5000));
    }

    @Test
    public void theTimedModeGivesTheWholeLevelTheSecondsOfItsLabel() throws Exception {
        String[] labels = main().getResources().getStringArray(R.array.pref_timed_mode_entries);
        assertTrue(labels[1], labels[1].startsWith("10 seconds per level"));
        controller.gameState.getPrefSettings().preferences.edit().putString("key_pref_setting_timed_mode", "10").commit();
        GameFragment game = playLevel3With();
        assertEquals(10, game.timedLimit);
        game.timedElapsed = 9.5f;
        assertTrue(waitFor(() -> game.stepState == 10, 3000));
        assertEquals(0, game.level.getFoundCount());
    }

    /** Levels other than 3 and the locked ones are finished; Play then starts level 3. */
    private GameFragment playLevel3With(int... lockedIds) throws Exception {
        if (main == null) {
            start();
        }
        LevelsMeta meta = controller.gameState.getLevelsMeta();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        for (int id : meta.getLevelsIds()) {
            LevelsMeta.LevelMeta level = meta.getLevelMeta(id);
            boolean locked = Arrays.stream(lockedIds).anyMatch(lockedId -> lockedId == id);
            metaMap(meta).put(id, new LevelsMeta.LevelMeta(level.getQuality(), level.getLicenseId(), level.getAuthorId(),
                    level.getSiteId(), level.getSitePictureId(), locked ? 1 : 0));
            if (id != 3 && !locked) {
                status.markAsPlayed(id);
                status.markAsFullyCompleted(id);
            }
        }
        main.floatingButton.performClick();
        GameLauncher.idle();
        GameFragment game = main.findGameFragment();
        assertTrue(waitFor(() -> game.stepState == 7 && game.levelId == 3, 5000));
        return game;
    }

    private void skip() throws Exception {
        main.optionsMenu.findItem(2131361876).getActionView().findViewById(2131361927).performClick();
        GameLauncher.idle();
        DialogFragment skipDialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PoDF");
        ((AlertDialog) skipDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GADF") != null
                || main.getSupportFragmentManager().findFragmentByTag("CNADF") != null, 3000);
    }

    private MainActivity main() throws Exception {
        start();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, LevelsMeta.LevelMeta> metaMap(LevelsMeta meta) throws Exception {
        Field levels = LevelsMeta.class.getDeclaredField("levels");
        levels.setAccessible(true);
        return (Map<Integer, LevelsMeta.LevelMeta>) levels.get(meta);
    }

    @Test
    public void unlimitedPurchasesFreeHintsAndSkipsUntilSuspended() throws Exception {
        GameFragment game = play();
        params.setHintsCount(0);
        assertFalse(game.firstCounter.isRunning());
        controller.purchaseUnlimitedHints();
        // With unlimited hints a hint is shown with none counted, and the counter is hidden.
        hintButton().performClick();
        GameLauncher.idle();
        assertTrue(game.hintActive);
        assertEquals(0, GameController.getHintsCount());
        assertEquals(View.INVISIBLE, hintCount().getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("HiRDF"));
        // A suspended purchase counts again: with no hint left none is shown.
        game.hintActive = false;
        params.setUnlimitedHintPurchaseSuspended(true);
        hintButton().performClick();
        GameLauncher.idle();
        assertFalse(game.hintActive);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HiRDF"));
        params.setHintsCount(2);
        game.updateHintCounterMenu(game.menu);
        GameLauncher.idle();
        hintButton().performClick();
        GameLauncher.idle();
        assertEquals(1, GameController.getHintsCount());
        assertEquals("1", hintCount().getText().toString());
        // All features bought frees hints, skips and ads, each purchase open to its own suspension.
        params.setUnlimitedHintPurchased(false);
        params.setUnlimitedHintPurchaseSuspended(false);
        assertFalse(game.skipController.isRunning());
        assertFalse(GameController.isAdFree());
        controller.purchaseAllFeatures();
        assertTrue(game.firstCounter.isRunning());
        assertTrue(game.skipController.isRunning());
        assertTrue(GameController.isAdFree());
        params.setUnlimitedSkipPurchaseSuspended(true);
        params.setInterstitialOffPurchaseSuspended(true);
        assertTrue(game.firstCounter.isRunning());
        assertFalse(game.skipController.isRunning());
        assertFalse(GameController.isAdFree());
        controller.resumeInterstitialOff();
        assertTrue(GameController.isAdFree());
        // Cleared purchases leave every count in force.
        controller.clearPurchases();
        assertFalse(game.firstCounter.isRunning());
        assertFalse(GameController.isAdFree());
        controller.purchaseUnlimitedSkips();
        params.setUnlimitedSkipPurchaseSuspended(false);
        assertTrue(game.skipController.isRunning());
    }

    @Test
    public void theLevelPickIsWeightedByPictureQuality() throws Exception {
        start();
        // Level 1 is of quality 1; level 900001 is given quality 3; level 900002 has no meta.
        LevelsMeta meta = controller.gameState.getLevelsMeta();
        assertEquals(1, meta.getLevelMeta(1).getQuality());
        metaMap(meta).put(900001, new LevelsMeta.LevelMeta(3, 0, 0, 0, "", 0));
        // The weights [5, 25, ...] go to the quality groups, lowest quality first: 0..4 of 30
        // picks quality 1, 5..29 quality 3.
        assertEquals(Arrays.asList(5, 25), controller.getGameData().getQualityWeights().subList(0, 2));
        assertEquals(1, pick(true, null, 4, 0));
        assertEquals(900001, pick(true, null, 5, 0));
        assertEquals(900001, pick(true, null, 29, 0));
        // Without quality 1 the first weight goes to quality 3, the only group left.
        assertEquals(900001, pick(true, Collections.singleton(1), 4, 0));
        // Unweighted, or with the setting off, every candidate is alike, the one without meta too.
        assertEquals(900002, pick(false, null, 2));
        PrefsStore settings = (PrefsStore) ((GameApplication) controller.gameState).getPrefSettings();
        settings.preferences.edit().putBoolean("key_pref_setting_beautiful_pictures_at_first", false).commit();
        assertEquals(900002, pick(true, null, 2));
        assertEquals(1, pick(true, null, 0));
        // Every candidate excluded: no level.
        LevelEntryList none = candidates();
        assertSame(GameController.emptyResult, controller.createLevelPick(none, new HashSet<>(none.ids)));
    }

    /** A pick over levels 1, 900001 and 900002, with random numbers drawn from the given ones. */
    private int pick(boolean weighted, Set<Integer> excluded, int... draws) {
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int draw : draws) {
            queue.add(draw);
        }
        controller.random = new Random() {
            @Override
            public int nextInt(int bound) {
                int draw = queue.remove();
                assertTrue(draw < bound);
                return draw;
            }
        };
        LevelPick entry = controller.pickLevel(candidates(), excluded, weighted);
        assertTrue(queue.isEmpty());
        return entry.levelId;
    }

    private LevelEntryList candidates() {
        LevelEntryList list = new LevelEntryList();
        for (int id : new int[] {1, 900001, 900002}) {
            list.entries.add(new LevelEntry(id, null));
        }
        list.prepare();
        return list;
    }

    private void setResetDay(int day) throws Exception {
        Field field = GameParamsSTO.class.getDeclaredField("accessesByRVWereResetOnDayOfYear");
        field.setAccessible(true);
        field.setInt(params, day);
    }

    private void start() throws Exception {
        main = (MainActivity) GameLauncher.start();
        controller = (GameController) main.getData();
        params = (GameParamsSTO) AppHolder.gameParams.getSto();
    }

    /** Play on the home screen, then wait until the level is shown. */
    private GameFragment play() throws Exception {
        start();
        main.floatingButton.performClick();
        GameLauncher.idle();
        GameFragment game = main.findGameFragment();
        assertTrue(waitFor(() -> game.stepState == 7 && game.level != null, 5000));
        return game;
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }

    private View hintButton() {
        return main.optionsMenu.findItem(2131361857).getActionView().findViewById(2131361927);
    }

    private TextView hintCount() {
        return main.optionsMenu.findItem(2131361857).getActionView().findViewById(2131361929);
    }
}
