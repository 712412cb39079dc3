/*
 * These tests launch the real MainActivity under Robolectric and check ad jobs as the player
 * reaches them. They cover the interstitial on leaving a level, and a stored server config that
 * turns the interstitial into a self-promo dialog, a blank banner, and an exit promo. They also
 * cover fetching the config from a local HTTP server and the video on the hint dialog. Outcomes
 * are read from the AppMetrica log tag, shown dialogs, toasts and started intents. A config is
 * planted in the "advar_prefs" preferences before launch, so the game starts with it. AdRulesTest
 * reuses the static helpers defined here.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.manager.AdManager;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import store.AppHolder;

/** The ad jobs as the player meets them in the running game, over the CAS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdJobsTest {

    /** Counts the analytics events (AppMetrica stand-in log) that contain all the words. */
    public static int events(String... words) {
        // The count covers the whole log of the current test, so repeated calls return running
        // totals, not per-step numbers.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            // With no words given, `all` stays true and every AppMetrica log item is counted.
            boolean all = true;
            // The &= chains the checks: one missing word makes `all` false for that item, and
            // later words cannot make it true again.
            for (String word : words) all &= item.msg.contains(word);
            if (all) count++;
        }
        return count;
    }

    public static MainActivity openGame() throws Exception {
        // Clicking the floating button on the home screen starts play.
        MainActivity main = (MainActivity) GameLauncher.start();
        main.floatingButton.performClick();
        GameLauncher.idle();
        // The level loads on a background thread; a level on screen counts as played.
        for (int i = 0; i < 200 && main.findGameFragment().level == null; i++) {
            // The loop waits at most about 200 × 50 ms, roughly 10 s. If the level is still null
            // after that, the activity is returned anyway and the caller's assertions fail.
            Thread.sleep(50);
            GameLauncher.idle();
        }
        return main;
    }

    /** Presses "video" on the recovery dialog that is open. */
    public static void pressVideo() {
        // Only shown androidx AlertDialogs whose neutral button has text are clicked. Dialogs
        // without that button text are skipped.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog
                    && ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEUTRAL).getText().length() > 0) {
                ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            }
        }
        // Idling lets the click's posted work, such as showing the video, run before the caller
        // asserts.
        GameLauncher.idle();
    }

    /** The ad config that the server sent last time, stored for the next start. */
    static void storeAdConfig(String fields) {
        // `fields` must be one or more JSON members without braces; an empty string would leave a
        // dangling comma. commit() writes synchronously, so a GameLauncher.start that follows
        // reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("advar_prefs", 0).edit()
                .putString("k_s_av_d", "{\"appId\":\"a\"," + fields + "}").commit();
    }

    @Test
    public void leavingALevelShowsAnInterstitialOnceTheStartWindowHasPassed() throws Exception {
        MainActivity main = openGame();
        AdManager ads = main.showManager;
        ads.callInterstitialUntilMs = 0; // the 90 s after the start have passed
        // Here showExitOffer leads to the interstitial. lastAdStartMs and lastAdStopMs are set
        // when the CAS ad shows and closes.
        main.findGameFragment().showExitOffer();
        GameLauncher.idle();
        assertTrue("shown", ads.lastAdStartMs > 0);
        assertTrue("closed", ads.lastAdStopMs >= ads.lastAdStartMs);
        // The statistics event carries "close=cs" once, for one shown and closed CAS interstitial.
        assertEquals("the close of the CAS interstitial is counted", 1, events("AdVarStat {", "close=cs"));
    }

    @Test
    public void aStoredServerConfigTurnsTheInterstitialIntoASelfPromoDialogThatOpensTheStore() throws Exception {
        // The interstitial block "ws_i" has a single dialog part whose id names the block "ig_td",
        // which holds one promo for com.example.other. Because this config turns the interstitial
        // limits off, this test does not clear callInterstitialUntilMs as the previous one does.
        storeAdConfig("\"isCallInterstitialLimitsOn\":false,\"blocks\":{"
                + "\"ws_i\":{\"probability\":100,\"type\":\"interstitial\",\"parts\":["
                + "{\"adType\":\"sg\",\"subType\":\"dialog\",\"id\":\"ig_td\",\"weight\":60}]},"
                + "\"ig_td\":{\"probability\":100,\"type\":\"dialog\",\"parts\":[{\"adType\":\"sg\",\"id\":\"p\","
                + "\"weight\":60,\"packageId\":\"com.example.other\",\"icon\":{\"en\":\"ic_other\"},"
                + "\"titleNR\":{\"en\":\"Other game\"},\"bodyNR\":{\"en\":\"Try it\"}}]}}");
        MainActivity main = openGame();
        main.findGameFragment().showExitOffer();
        GameLauncher.idle();
        // The loop keeps the last framework AlertDialog shown. If none was shown, dialog stays
        // null and the shadowOf call fails.
        android.app.AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.AlertDialog) dialog = (android.app.AlertDialog) shown;
        }
        assertEquals("Other game", Shadows.shadowOf(dialog).getTitle().toString());
        // The positive button opens the store page of the promoted package and logs a self_promo
        // event naming it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameLauncher.idle();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("the promo is counted", 1, events("AdVarStat {", "self_promo={whom=com.example.other}"));
        assertTrue(store.getDataString().contains("com.example.other"));
    }

    @Test
    public void theHomeScreenShowsTheBlankBannerOfTheConfigThatOpensItsPage() throws Exception {
        // The blank banner settings come with a banner block "def_b" whose single part has the
        // code "si".
        storeAdConfig("\"blankBannerType\":\"varrav\",\"blankBannerUrl\":\"https://www.example.com/b\","
                + "\"blocks\":{\"def_b\":{\"probability\":100,\"type\":\"banner\",\"parts\":[{\"adType\":\"si\",\"weight\":1}]}}");
        MainActivity main = (MainActivity) GameLauncher.start();
        android.view.ViewGroup banner = main.bannerController.container;
        // The container holds exactly one view, the blank banner, and a click on it opens the
        // configured URL.
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.example.com/b", page.getDataString());
    }

    @Test
    public void leavingTheGameOffersTheExitPromoWhoseOkOpensTheStoreAndLeaves() throws Exception {
        storeAdConfig("\"blocks\":{\"eg_td\":{\"probability\":100,\"type\":\"dialog\",\"parts\":[{\"adType\":\"sg\",\"id\":\"e\","
                + "\"weight\":60,\"packageId\":\"com.example.exit\",\"titleNR\":{\"en\":\"Before you go\"},\"bodyNR\":{\"en\":\"Try it\"}}]}}");
        MainActivity main = (MainActivity) GameLauncher.start();
        // The server's game config turns the exit promo on.
        GameController game = (GameController) main.getData();
        ((GameApplication) game.gameState).activeGameConfig.setFeOffBeRe(false);
        // setAccessible lets the test write the field whatever its declared access.
        java.lang.reflect.Field exitPromoOn = GameData.class.getDeclaredField("isGameFeatureExitPromoOn");
        exitPromoOn.setAccessible(true);
        exitPromoOn.set(game.getGameData(), true);
        new GameButtonClickListener(main, 2).onClick(main.floatingButton); // the exit action of the back snackbar
        GameLauncher.idle();
        // The exit promo dialog is the latest dialog shown after the exit action.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Before you go", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameLauncher.idle();
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().contains("com.example.exit"));
        // Confirming the promo both starts the store intent and finishes the activity.
        assertTrue("the game is left", main.isFinishing());
    }

    @Test
    public void atStartTheGameFetchesTheAdConfigFromItsAdServerAndKeepsIt() throws Exception {
        // The server returns this exact body, and it is expected back byte for byte in the
        // preferences.
        String body = "{\"appId\":\"a\",\"blankBannerType\":\"thank\"}";
        // The HTTP handler runs on the server's own thread while the test thread reads the list,
        // so a thread-safe list is used.
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress().getPort().
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        // The handler answers every path under this prefix with 200 and the body, recording each
        // request URI in order.
        server.createContext("/AdVarServer/rest/config/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes("UTF-8");
            // The length sent is the UTF-8 byte count, not the string length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // The stored config lists this local server as the only ad server, and its name is
            // used as the path prefix.
            storeAdConfig("\"adVarServers\":[{\"ip\":\"localhost\",\"port\":\"" + server.getAddress().getPort()
                    + "\",\"name\":\"/AdVarServer/rest/\",\"weight\":1}]");
            MainActivity main = (MainActivity) GameLauncher.start();
            // The loop polls up to 100 × 50 ms until the fetched config's blank banner type
            // "thank" is in use.
            for (int i = 0; i < 100 && !"thank".equals(main.adManager.getAdVarData().getBlankBannerType()); i++) {
                Thread.sleep(50);
                GameLauncher.idle();
            }
            // The first request path is the prefix, then "config/", then the app's package name.
            assertEquals("/AdVarServer/rest/config/" + main.getPackageName(), asked.get(0));
            assertEquals("thank", main.adManager.getAdVarData().getBlankBannerType());
            // The fetched body replaces the config stored in "k_s_av_d", so the next start begins
            // from it.
            assertEquals(body, main.getSharedPreferences("advar_prefs", 0).getString("k_s_av_d", null));
        } finally {
            // The server is stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void watchingTheVideoOfTheHintDialogGivesHints() throws Exception {
        MainActivity main = openGame();
        GameParamsSTO params = (GameParamsSTO) AppHolder.gameParams.getSto();
        // With zero hints and recovery started just now, the dialog is expected to offer a video
        // button.
        params.setHintsCount(0);
        params.setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis());
        main.onResult(8, null);
        GameLauncher.idle();
        pressVideo();
        // One completed rewarded video adds 5 to the zero hints set above, and a toast reports it.
        assertEquals("one video is shown", 1, events("rewarded={complete"));
        assertEquals(5, GameController.getHintsCount());
        assertEquals("Reward received: +5", ShadowToast.getTextOfLatestToast());
    }
}
