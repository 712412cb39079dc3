package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import store.AppHolder;
import zoom.ZoomAttacher;

/**
 * The play screen as the player meets it: Play on the home screen, then taps, hints and zoom on
 * the two pictures. The game loop and the zoom animation run on real time, so waitFor lets real
 * time pass while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameFragmentTest {

    private MainActivity main;
    private GameFragment game;

    @Test
    public void playStartsAnEmbeddedLevel() throws Exception {
        play();
        assertTrue(((GameController) game.getData()).isLevelEmbedded(game.levelId));
        assertNotNull(game.getData().gameState.getLevelsMeta().getLevelMeta(game.levelId));
        assertEquals(10, game.level.getItems().size());
        assertEquals(0, game.level.getFoundCount());
        assertNotNull(game.leftImage.getDrawable());
        assertNotNull(game.rightImage.getDrawable());
        assertEquals("0 / 10", counterText());
        // Nothing hides the loading panel once the level shows: it lies under the pictures.
        ViewGroup screen = (ViewGroup) game.getView();
        View pictures = (View) game.leftImage.getParent();
        assertSame(screen, game.loadingGroup.getParent());
        assertSame(screen, pictures.getParent());
        assertTrue(screen.indexOfChild(game.loadingGroup) < screen.indexOfChild(pictures));
        // A level whose files are missing is set aside, and a level that loads is played instead.
        int levelId = game.levelId;
        game.loadLevel(999999, 2, false, false);
        assertFalse(playing());
        assertTrue(waitFor(this::playing, 5000));
        assertEquals(levelId, game.levelId);
        assertTrue(game.getLevelSetStrict(3, false).contains(999999));
        // A key built while the game is not ready names its database from the game's strings.
        LevelLoadTask task = new LevelLoadTask();
        task.presenter = (GameController) game.getData();
        assertEquals(game.getData().gameState.stringProvider.missedText,
                new DbNameProvider(task, new LaunchCheck(task, 25)).getDatabaseName(null));
    }

    @Test
    public void aTapOnADifferenceFindsItAndAMissDoesNot() throws Exception {
        play();
        int levelId = game.levelId;
        LevelItem item = game.level.getItems().get(3);
        tap(game.rightImage, item);
        assertTrue(item.isFound());
        assertEquals(1, game.level.getFoundCount());
        assertEquals("1 / 10", counterText());
        // A second tap on a found item and a tap away from every item find nothing.
        tap(game.leftImage, item);
        float[] empty = emptySpot();
        tap(game.leftImage, empty[0], empty[1]);
        assertEquals(1, game.level.getFoundCount());
        // Three quick misses bring the dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(game.leftImage, empty[0], empty[1]);
        tap(game.leftImage, empty[0], empty[1]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertEquals(main.getString(2131952412), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // A small item is found by a tap within its touch radius (74 in level units), not beyond.
        LevelItem small = game.level.getItems().get(6);
        int touchRadius = game.getScaledRadius(small, true);
        assertEquals(74, touchRadius);
        assertTrue(small.getR() < 60);
        tap(game.leftImage, small, 0, touchRadius + 8);
        assertFalse(small.isFound());
        tap(game.leftImage, small, 0, touchRadius - 8);
        assertTrue(small.isFound());
        // Back on the home screen and Play again: the same level, with its finds.
        main.showFragmentById(345872987, false);
        GameLauncher.idle();
        play(main);
        assertEquals(levelId, game.levelId);
        assertTrue(game.level.getItems().get(3).isFound());
        assertTrue(game.level.getItems().get(6).isFound());
        assertEquals("2 / 10", counterText());
    }

    @Test
    public void findingEveryDifferenceWinsAndNextStartsAnotherLevel() throws Exception {
        play();
        int levelId = game.levelId;
        for (LevelItem item : game.level.getItems()) {
            tap(game.leftImage, item);
        }
        assertEquals(10, game.level.getFoundCount());
        assertTrue(GameController.isLevelCompleted(levelId));
        assertTrue(waitFor(() -> game.hintButton.getVisibility() == View.VISIBLE, 3000));
        game.hintButton.performClick();
        assertTrue(waitFor(this::playing, 3000));
        assertNotEquals(levelId, game.levelId);
        assertEquals(0, game.level.getFoundCount());
        assertEquals("0 / 10", counterText());
    }

    @Test
    public void theHintButtonShowsTheFirstUnfoundItemAndUsesAHint() throws Exception {
        play();
        List<LevelItem> items = game.level.getItems();
        tap(game.leftImage, items.get(0));
        game.frontZoomAttacher.zoomTo(3.3f, false);
        int hints = GameController.getHintsCount();
        assertTrue(hints > 0);
        View hintButton = main.optionsMenu.findItem(2131361857).getActionView().findViewById(2131361927);
        TextView hintCount = main.optionsMenu.findItem(2131361857).getActionView().findViewById(2131361929);
        hintButton.performClick();
        GameLauncher.idle();
        assertSame(items.get(1), game.highlightedItem);
        assertTrue(game.hintActive);
        assertEquals(hints - 1, GameController.getHintsCount());
        assertEquals("" + (hints - 1), hintCount.getText().toString());
        // The whole picture is shown again, so the hinted item is in sight.
        assertTrue(waitFor(() -> game.backZoomAttacher.getCurrentScale() < 1.01f, 2000));
        // A found hinted item ends the hint.
        tap(game.leftImage, items.get(1));
        assertFalse(game.hintActive);
        // With no hint left nothing is shown or used up; the player is told when hints come back.
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintsCount(0);
        hintButton.performClick();
        GameLauncher.idle();
        assertFalse(game.hintActive);
        assertEquals(0, GameController.getHintsCount());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HiRDF"));
    }

    @Test
    public void aDoubleTapZoomsBothPicturesAndTapsStillFind() throws Exception {
        play();
        float centerX = game.leftImage.getWidth() / 2f;
        float centerY = game.leftImage.getHeight() / 2f;
        float[] expected = {2.15f, 3.3f, 1f};
        for (float scale : expected) {
            touch(game.leftImage, centerX, centerY);
            touch(game.leftImage, centerX, centerY);
            assertTrue(waitFor(() -> Math.abs(game.frontZoomAttacher.getCurrentScale() - scale) < 0.01f, 2000));
            assertEquals(scale, game.backZoomAttacher.getCurrentScale(), 0.01f);
            if (scale == 2.15f) {
                // Zoomed in, a tap on a shown item still finds it.
                LevelItem shown = null;
                RectF view = new RectF(0, 0, game.leftImage.getWidth(), game.leftImage.getHeight());
                for (LevelItem item : game.level.getItems()) {
                    float[] at = at(game.frontZoomAttacher, item);
                    if (shown == null && view.contains(at[0], at[1])) {
                        shown = item;
                    }
                }
                assertNotNull(shown);
                tap(game.leftImage, shown);
                assertTrue(shown.isFound());
            }
        }
        // The zoom button of the toolbar takes the same steps.
        main.onOptionsItemSelected(main.optionsMenu.findItem(2131361880));
        assertTrue(waitFor(() -> Math.abs(game.backZoomAttacher.getCurrentScale() - 2.15f) < 0.01f, 2000));
    }

    @Test
    public void theTutorialGoesOnFromTheTappedDifferenceToItsEndAndPlayScores() throws Exception {
        play();
        assertTrue(waitFor(() -> MainActivityDialogsTest.dialog(main, "HTPDF") != null, 3000));
        // Go to tutorial; step 1 shows the goal, step 2 asks for a tap on a difference.
        MainActivityDialogsTest.click(MainActivityDialogsTest.dialog(main, "HTPDF"), DialogInterface.BUTTON_NEUTRAL);
        main.tutorialPopup.primaryButton.performClick();
        GameLauncher.idle();
        assertEquals(2, GameFragment.getTutorialState());
        tap(game.leftImage, game.tutorialItem);
        assertEquals("1 / 10", counterText());
        for (int step = 3; step <= 6; step++) {
            int next = step;
            assertTrue("step " + step, waitFor(() -> GameFragment.getTutorialState() == next && main.tutorialPopup != null, 3000));
            pass(6500); // some popups enable their button after a few seconds
            main.tutorialPopup.primaryButton.performClick();
        }
        assertTrue(waitFor(this::playing, 2000));
        assertEquals(99, GameFragment.getTutorialState());
        LevelItem other = game.level.getItems().get(game.level.getItems().indexOf(game.tutorialItem) == 0 ? 1 : 0);
        tap(game.leftImage, other);
        assertEquals("2 / 10", counterText());
    }

    @Test
    public void theLevelInfoDialogOpensThePictureSourceAndCloses() throws Exception {
        play();
        main.onOptionsItemSelected(main.optionsMenu.findItem(2131361870));
        pass(100);
        android.app.AlertDialog info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        assertEquals("https://levelgen.example/pictures/levelgen/lg" + game.levelId, shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(main.optionsMenu.findItem(2131361870));
        pass(100);
        info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertFalse(info.isShowing());
        assertTrue(playing());
    }

    /** Play on the home screen, then wait until the level is shown and taps count. */
    private void play() throws Exception {
        play((MainActivity) GameLauncher.start());
    }

    private void play(MainActivity home) throws Exception {
        main = home;
        main.floatingButton.performClick();
        GameLauncher.idle();
        game = main.findGameFragment();
        assertNotNull(game);
        assertTrue(waitFor(this::playing, 5000));
    }

    private boolean playing() {
        return game.stepState == 7 && game.level != null && game.leftImage.getImageAlpha() == 255;
    }

    private String counterText() {
        return ((TextView) main.toolbarContentView.findViewById(2131362278)).getText().toString();
    }

    /** A point of the left picture that lies in no item's zone. */
    private float[] emptySpot() {
        for (int x = 10; x < game.level.getW(); x += 20) {
            for (int y = 10; y < game.level.getH(); y += 20) {
                boolean free = true;
                for (LevelItem item : game.level.getItems()) {
                    free &= Math.hypot(item.getX() - x, item.getY() - y) > 3 * game.getScaledRadius(item, true);
                }
                if (free) {
                    RectF r = game.frontZoomAttacher.getDisplayRect(game.frontZoomAttacher.getDrawMatrix());
                    return new float[] {r.left + r.width() * x / game.level.getW(), r.top + r.height() * y / game.level.getH()};
                }
            }
        }
        throw new AssertionError("no free spot");
    }

    private float[] at(ZoomAttacher zoom, LevelItem item) {
        RectF r = zoom.getDisplayRect(zoom.getDrawMatrix());
        return new float[] {r.left + r.width() * item.getX() / game.level.getW(), r.top + r.height() * item.getY() / game.level.getH()};
    }

    private void tap(ImageView picture, LevelItem item) {
        tap(picture, item, 0, 0);
    }

    /** A tap dx, dy level units off the item's centre. */
    private void tap(ImageView picture, LevelItem item, int dx, int dy) {
        ZoomAttacher zoom = picture == game.leftImage ? game.frontZoomAttacher : game.backZoomAttacher;
        RectF r = zoom.getDisplayRect(zoom.getDrawMatrix());
        tap(picture, r.left + r.width() * (item.getX() + dx + 0.5f) / game.level.getW(),
                r.top + r.height() * (item.getY() + dy + 0.5f) / game.level.getH());
    }

    /** A single tap: confirmed once the double-tap time has passed. */
    private static void tap(ImageView picture, float x, float y) {
        touch(picture, x, y);
        pass(400);
    }

    private static void touch(ImageView picture, float x, float y) {
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(100);
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            pass(10);
        }
        return true;
    }
}
