/*
 * Robolectric tests that run the game against a separate game-server program started once per
 * class on port 0, so the system picks a free port. The server's "listening on " line gives the
 * address; a daemon thread then copies each later output line into requests, which tests clear and
 * filter to count calls. Before each test a system property points RequestFactory at that address
 * and the game starts, waiting up to ten seconds for server data. The tests cover config and
 * catalogue, downloading and playing levels, locked levels, retry counts, the update notification,
 * ad config merging, privacy links and the games list. waitFor both sleeps and advances the main
 * looper, since replies arrive on other threads and their callbacks need looper time.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.jalvono.android.impl.update.AUpdateHandler;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import store.AppHolder;
import urls.RequestFactory;

/**
 * The game against the game-server stand-in (stubs/gameserver), on a free loopback port, with the
 * setting that points the game's servers at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServersTest {

    /**
     * Working directory passed to the server as its second argument.
     */
    private static final File WORK = new File("target/gameserver-test");
    /**
     * Synchronized because the reader thread adds lines while test threads read and clear the
     * list.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static Process server;
    private static String address;

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the java binary of the running JVM on a single source file, with port 0 and the
        // work directory as arguments; error output is merged so every line goes through one
        // reader.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/gameserver/GameServer.java", "0",
                WORK.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reads until the address is found or output ends; if the server exits first, address
        // stays null and the assert below fails the class.
        for (String line; address == null && (line = out.readLine()) != null; ) {
            if (line.startsWith("listening on ")) {
                address = line.substring("listening on ".length());
            }
        }
        assertNotNull(address);
        // Keeps draining output for the whole class, so the server never blocks on a full pipe and
        // every later line can be counted.
        Thread reader = new Thread(() -> out.lines().forEach(requests::add));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointTheGameAtTheServer() throws Exception {
        // Set before start, so the game built inside start already reads the server address.
        System.setProperty(RequestFactory.SERVER_PROPERTY, address);
        main = (MainActivity) GameLauncher.start();
        assertTrue(waitFor(() -> GameLauncher.serverDataLoaded(state()), 10000));
    }

    @After
    public void clearTheSetting() {
        // Cleared so later test classes in the same JVM do not reach a stopped server.
        System.clearProperty(RequestFactory.SERVER_PROPERTY);
    }

    @Test
    public void atStartTheConfigAndCatalogueComeFromTheServerAndTheLevelsLeftFollowIt() throws Exception {
        assertEquals(7, state().getActiveGameData().getMaxHintsCount());
        int levels = state().getLevelsMeta().getLevelsCount();
        assertEquals(10, levels);
        assertEquals(levels, state().getActiveGameData().getKnownLevelsCount());
        assertTrue(state().getLevelsMeta().isLocked(9));
        // Starts again so the home screen is built from the loaded catalogue; remaining is levels
        // minus finished minus won't-play, e.g. 10 − 0 − 0 shows "10".
        main = (MainActivity) GameLauncher.start();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        assertEquals(String.valueOf(levels - status.getFinishedCount(true) - status.getWontPlayCount(true)),
                ((TextView) main.findViewById(R.id.count_remaining_aftp)).getText().toString());
    }

    @Test
    public void aLevelThatIsNotEmbeddedDownloadsAndPlaysToItsWin() throws Exception {
        GameFragment game = play();
        game.downloadLevel(1, 7, 2, false);
        // Waits up to 15 s for level 7 to be loaded, stepState to reach 7 and the image to be
        // fully opaque at alpha 255.
        assertTrue(waitFor(() -> game.levelId == 7 && game.stepState == 7 && game.leftImage.getImageAlpha() == 255, 15000));
        // Level 7 is not embedded, so its content can only have come from the server.
        assertFalse(((GameController) game.getData()).isLevelEmbedded(7));
        for (LevelItem item : game.level.getItems()) {
            // The display rect is read again for each item, so every tap uses the current zoom
            // matrix.
            RectF r = game.frontZoomAttacher.getDisplayRect(game.frontZoomAttacher.getDrawMatrix());
            // Maps the item's cell centre to screen pixels: with left 0, width 720, level width 10
            // and item x 3, x = 720 × 3.5 / 10 = 252.
            float x = r.left + r.width() * (item.getX() + 0.5f) / game.level.getW();
            float y = r.top + r.height() * (item.getY() + 0.5f) / game.level.getH();
            long now = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart form a tap, and 500 ms of looper time lets the game
            // handle each find before the next.
            game.leftImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            game.leftImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            pass(500);
        }
        assertTrue(GameController.isLevelCompleted(7));
        // Its info dialog opens the licence and the site of the catalogue, and closes.
        assertEquals("https://creativecommons.org/publicdomain/zero/1.0/", infoButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        assertEquals("https://gallery.stand-in.example", infoButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, infoButton(android.content.DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void aLockedLevelOfTheServerIsOfferedForAnAccessThenDownloadedAndPlayed() throws Exception {
        GameFragment game = play();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // Every level but 9 is marked played and fully completed, and one locked-level access is
        // granted, before the next level starts.
        for (int id : state().getLevelsMeta().getLevelsIds()) {
            if (id != 9) {
                status.markAsPlayed(id);
                status.markAsFullyCompleted(id);
            }
        }
        ((com.jalvono.ftdunlim.storage.sto.GameParamsSTO) AppHolder.gameParams.getSto()).setLockedLevelsAccessesCount(1);
        game.startLevel();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UAWSDDF") != null, 5000));
        app.dialog2.LevelLockedDialog locked = (app.dialog2.LevelLockedDialog) main.getSupportFragmentManager().findFragmentByTag("UAWSDDF");
        ((androidx.appcompat.app.AlertDialog) locked.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> game.levelId == 9 && game.stepState == 7, 15000));
        assertEquals(0, GameController.getLockedAccessesCount());
        assertFalse(((GameController) game.getData()).isLevelLocked(9));
    }

    /** Opens the level-info dialog, presses a button; the address it opens, or null. */
    private String infoButton(int which) {
        // The options item opens the level-info dialog; 100 ms of looper time lets it show before
        // the button is pressed.
        main.onOptionsItemSelected(main.optionsMenu.findItem(2131361870));
        pass(100);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        pass(100);
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // press started.
        Intent opened = shadowOf(main).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    @Test
    public void aLevelThatNoServerHasEndsInTheErrorMessageAfterTheConfiguredAttempts() throws Exception {
        GameFragment game = play();
        // Cleared so the count below covers only this download.
        requests.clear();
        game.downloadLevel(1, 5000, 2, false);
        assertTrue(waitFor(() -> game.stepState == 4, 15000));
        // Three more seconds of looper time pass after the error state before requests are
        // counted.
        pass(3000);
        int attempts = 1 + state().getActiveGameData().getDownloadAdditionalAttempts();
        int servers = state().getActiveGameData().getDownloadServers().size();
        // Each server is tried once plus the additional attempts: with 2 additional attempts and 2
        // servers, 3 × 2 = 6 requests for this level file.
        assertEquals(attempts * servers, requests.stream().filter(r -> r.matches("GET .*/iloveftd_5000_2")).count());
        // The level-error dialog with the game's message.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CNADF") instanceof app.dialog2.LevelStatsDialog);
    }

    @Test
    public void theUpdateAlarmPostsTheNewLevelsNotificationWithTheServersCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this permission on newer Android levels, so it is granted
        // before the receiver runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // The stored count of 6 is what the title's increase is measured from: 10 server levels
        // give " +4".
        main.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit().putInt("count", 6).commit();
        new AUpdateHandler().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentTitle().toString().endsWith(" +" + (state().getLevelsMeta().getLevelsCount() - 6)));
    }

    @Test
    public void aDownloadedAdConfigThatOmitsValuesIsCompletedFromTheOneBefore() throws Exception {
        ad.manager.AdManager adManager = ((GameController) main.getData()).adManager;
        // The response sets only one field; the asserts show missing values keep the earlier
        // defaults and the ad blocks are still present.
        new ad.manager.AdConfigCallback(adManager).onResponse("{\"isCallInterstitialLimitsOn\":true}");
        AdVarData data = adManager.getAdVarData();
        AdVarData before = adManager.defaultAdVarData;
        assertEquals(before.getCallInterstitialByTimePeriodSec(), data.getCallInterstitialByTimePeriodSec());
        assertEquals(before.getMinDelayFromLastAdStartMs(), data.getMinDelayFromLastAdStartMs());
        assertTrue(data.getMinDelayFromLastAdStopMs() > 0);
        assertNotNull(data.getAdBlock(ads.PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL));
    }

    @Test
    public void thePrivacyLinkOpensTheServersAddressInAboutAndInTheWelcomeDialog() throws Exception {
        // The privacy address is built from the server address, so both screens must follow the
        // setting.
        String privacy = "http://" + address + "/privacy";
        main.onResult(6, null);
        GameLauncher.idle();
        app.dialog2.PrivacyPolicyDialog welcome = (app.dialog2.PrivacyPolicyDialog) main.getSupportFragmentManager().findFragmentByTag("WeDF");
        TextView text = welcome.getDialog().findViewById(2131363175);
        // The first URL span in the welcome text must carry the server's privacy address.
        android.text.style.URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.URLSpan.class);
        assertEquals(privacy, links[0].getURL());
        welcome.dismiss();
        // The about screen is opened from the drawer and given 600 ms of looper time before its
        // link is clicked.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        pass(600);
        main.findViewById(R.id.privacy_link).performClick();
        assertEquals(privacy, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreGamesListsTheServersGamesWithTheirIcons() throws Exception {
        requests.clear();
        main.showFragmentById(2131362924, true);
        // Waits until the icon of the server's game is requested, so the list below was built from
        // server data.
        assertTrue(waitFor(() -> requests.stream().anyMatch(r -> r.matches("GET .*/resource/.*resId=icon_puzzles")), 5000));
        StringBuilder texts = new StringBuilder();
        // Collects all texts under the window, so the server's game title can be found wherever it
        // is shown.
        MainActivityDialogsTest.collect(main.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Stand-in Puzzles"));
    }

    /** Play on the home screen: the game screen with its first level. */
    private GameFragment play() throws Exception {
        main.floatingButton.performClick();
        GameLauncher.idle();
        GameFragment game = main.findGameFragment();
        // Waits until the first level is in place, at stepState 7 with a level object set.
        assertTrue(waitFor(() -> game.stepState == 7 && game.level != null, 5000));
        return game;
    }

    private GameApplication state() {
        // Casts follow the game's own types; each call reads the current controller's state.
        return (GameApplication) ((GameController) main.getData()).gameState;
    }

    private static void pass(long millis) {
        // Advances the main looper's clock, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Bounded by wall-clock time because server replies come from real threads; returns false
     * rather than throwing so each caller asserts with its own timeout.
     */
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
