/*
 * Drives MainActivity's home screen through Robolectric. Each test starts the game with the
 * launcher and shuts the first-run drawer with back. It then changes level statuses directly in
 * the levels-status store and revisits home, so the screen rebuilds from them. The settle helper
 * from MainActivityScreensTest advances the main looper and draws frames, so every navigation or
 * click is followed by a settle before views are read. The tests cover the remaining-levels count
 * and its label, the try-mode checkbox that switches appearing and timed modes, and the
 * tell-friends and review buttons with their played-level thresholds.
 */
package com.jalvono.ftdunlim;

import static com.jalvono.ftdunlim.MainActivityScreensTest.settle;
import static com.jalvono.ftdunlim.MainActivityScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import store.AppHolder;

/** The home screen of the main activity, as the launcher brings it up. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Leaves home for the statistics screen and comes back, so home refreshes as the player sees it. */
    static void revisitHome(MainActivity activity) {
        // Home reads the level statuses when it is shown again, so a detour through another screen
        // and back makes changes written straight to the store visible; the 400 ms settle after
        // each step lets drawer and fragment transactions finish.
        activity.navigationView.getMenu().performIdentifierAction(R.id.screen_stats, 0);
        settle(activity, 400);
        activity.onBackPressed();
        settle(activity, 400);
    }

    /**
     * Checks the label and the number together, because the label switches between remaining,
     * won't-play and none-left texts while the count follows it; an empty count string is what the
     * none-left case expects.
     */
    static void assertHomeCount(MainActivity activity, int text, String count) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.text_remaining_aftp)).getText().toString());
        assertEquals(count, ((TextView) activity.findViewById(R.id.count_remaining_aftp)).getText().toString());
    }

    /**
     * A first start opens the drawer, and back with the drawer open only closes it, so this leaves
     * home visible and ready to be clicked.
     */
    static MainActivity startClosed() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        activity.onBackPressed();
        settle(activity, 400);
        return activity;
    }

    @Test
    public void homeCountsRemainingLevelsAndPlayOpensTheGame() throws Exception {
        MainActivity activity = startClosed();
        GameController game = (GameController) activity.getData();
        int available = game.getAvailableLevels(true);
        assertTrue(available > 0);
        TextView count = activity.findViewById(R.id.count_remaining_aftp);
        // Nothing has been marked yet, so home shows every available level as remaining.
        assertEquals("" + available, count.getText().toString());

        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // One fully completed and one won't-play level both leave the remaining count, so it drops
        // by two.
        status.markAsFullyCompleted(1);
        status.markAsWontPlay(2);
        revisitHome(activity);
        assertHomeCount(activity, R.string.strDiasporaAftpLevels, "" + (available - 2));

        // With every level finished the count offers the replays (level 2 stays won't-play); with
        // none left to play, a note.
        for (int levelId = 1; levelId <= available; levelId++) status.markAsFullyCompleted(levelId);
        revisitHome(activity);
        // With, say, 10 available levels, all are marked complete but level 2 keeps its won't-play
        // mark, so 9 are offered for replay.
        assertHomeCount(activity, R.string.strDiasporaWontPlayLevels, "" + (available - 1));
        for (int levelId = 1; levelId <= available; levelId++) status.markAsWontPlay(levelId);
        revisitHome(activity);
        // Marking every level won't-play leaves nothing, and the count text is then empty rather
        // than zero.
        assertHomeCount(activity, R.string.strDiasporaNoLevelsRemaining, "");

        // Clicking the view with the ad_view id starts play from home, replacing home with the
        // game fragment and setting the current screen to nav_play.
        activity.findViewById(R.id.ad_view).performClick();
        settle(activity, 400);
        assertTrue(shown(activity) instanceof GameFragment);
        assertEquals(R.id.nav_play, activity.currentFragmentId);

        // The game's toolbar menu opens the settings over the game.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is started as a separate activity, so the test takes its intent from
        // the shadow instead of looking for a fragment.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Settings shown from the game refresh the purchases that the main activity keeps.
        ShadowLog.clear();
        // Builds the settings activity from the captured intent so it gets the same extras the
        // game passed; the log was cleared just before, so a refresh message can only come from
        // this startup.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        settle(settings, 100);
        boolean refreshed = false;
        // Scans the billing data source's log tag for its refresh message, since the refresh has
        // no other visible effect here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrivialDrive:BillingDataSource")) {
            refreshed |= item.msg.equals("Refreshing purchases.");
        }
        assertTrue(refreshed);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Opened from the game, the fragment carries the fromGamePlay flag and shows the
        // timed-mode preference.
        assertTrue(fragment.fromGamePlay);
        assertTrue(fragment.findPreference("key_pref_setting_timed_mode").isVisible());
    }

    @Test
    public void tryModeCheckboxAppearsAfterTwoPlayedLevelsAndSwitchesTheMode() throws Exception {
        MainActivity activity = startClosed();
        GameController game = (GameController) activity.getData();
        CheckBox tryMode = activity.findViewById(R.id.checkbox_advanced);
        // With no level played yet the checkbox is invisible rather than gone, so it still keeps
        // its place in the layout.
        assertEquals(View.INVISIBLE, tryMode.getVisibility());

        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // Two played levels are what this test uses to make the checkbox appear.
        status.markAsPlayed(1);
        status.markAsPlayed(2);
        revisitHome(activity);
        // Looks the view up again after the revisit instead of reusing the earlier reference,
        // since home may have been recreated.
        tryMode = activity.findViewById(R.id.checkbox_advanced);
        assertEquals(View.VISIBLE, tryMode.getVisibility());
        assertEquals(activity.getString(R.string.strIllusionMark1), tryMode.getText().toString());
        assertFalse(tryMode.isChecked());

        // Trying the hiding mode stores it where the game reads it and opens the settings.
        tryMode.performClick();
        settle(activity, 400);
        // The click stores appearing mode 3 for the game to read, and the settings fragment then
        // replaces home.
        assertEquals(3, game.getAppearingMode());
        assertTrue(shown(activity) instanceof SettingsFragment);

        activity.onBackPressed();
        settle(activity, 400);
        tryMode = activity.findViewById(R.id.checkbox_advanced);
        // Back on home the checkbox offers the second step, switching the timed mode, which still
        // reads 1 at this point.
        assertEquals(activity.getString(R.string.strIllusionMark2), tryMode.getText().toString());
        assertEquals(1, game.getTimedMode());
        tryMode.performClick();
        settle(activity, 400);
        // The second click writes the timed-mode preference as the string "20", after which the
        // game reports timed mode 3.
        assertEquals("20", ((GameApplication) game.gameState).getPrefSettings().preferences.getString("key_pref_setting_timed_mode", null));
        assertEquals(3, game.getTimedMode());

        activity.onBackPressed();
        settle(activity, 400);
        // Once both steps have been taken the checkbox hides again.
        assertEquals(View.INVISIBLE, ((CheckBox) activity.findViewById(R.id.checkbox_advanced)).getVisibility());
    }

    @Test
    public void reviewOrTellFriendsAppearsAfterEnoughPlayedLevels() throws Exception {
        MainActivity activity = startClosed();
        GameData data = ((GameController) activity.getData()).getGameData();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_tell_friends).getVisibility());
        // Marks one level more than the tell-friends threshold as played, so the played count is
        // past it; for a threshold of 5 this marks levels 1 to 6.
        for (int levelId = 1; levelId <= data.gameFeatureTellOnHomeScreenPlayedLevelsThreshold + 1; levelId++) {
            status.markAsPlayed(levelId);
        }
        revisitHome(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_tell_friends).getVisibility());
        // While tell friends shows, the review button stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_review).getVisibility());
        activity.findViewById(R.id.btn_tell_friends_btn).performClick();
        settle(activity, 400);
        // The tell-friends dialog is a framework AlertDialog rather than a tagged fragment, so the
        // shadow's latest dialog is read.
        AlertDialog tell = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tell.isShowing());
        assertEquals(activity.getString(R.string.promo_message), shadowOf(tell).getMessage().toString());
        tell.dismiss();

        // Past the review threshold, with telling friends switched off, the review button leads
        // to the game's store page.
        data.gameFeatureTellOnHomeScreenPlayedLevelsThreshold = Integer.MAX_VALUE;
        for (int levelId = 1; levelId <= data.gameFeatureReviewOnHomeScreenPlayedLevelsThreshold + 1; levelId++) {
            status.markAsPlayed(levelId);
        }
        revisitHome(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_review).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_tell_friends).getVisibility());
        // Drains every start already recorded so that the next started activity is the one the
        // review click makes.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        activity.findViewById(R.id.btn_review_play).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI ends with the package id held by the game state's id source.
        assertEquals("market://details?id=" + activity.getApp().gameState.idSource.getPackageId(), store.getDataString());
    }
}
