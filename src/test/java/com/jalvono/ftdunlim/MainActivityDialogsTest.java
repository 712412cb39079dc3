/*
 * Exercises the dialogs MainActivity raises from onResult codes, and how each answer moves the
 * game on. Tests call onResult with a code and a payload, idle the launcher so the dialog fragment
 * commits, and find it by tag. They then set its choices directly and press its buttons, using the
 * helpers dialog, click and texts for lookup, button presses and text gathering. The choice fields
 * on LevelLockedDialog, AccessDialog and FilterDialog are static and persist between dialogs, so
 * tests reset or read them to check what is remembered. startGame accepts the welcome dialog,
 * consumes the permission request it starts and opens play from the drawer before any in-game
 * dialog is tried.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import app.dialog2.AccessDialog;
import app.dialog2.FilterDialog;
import app.dialog2.LevelLockedDialog;
import app.dialog2.LevelStatsDialog;
import app.dialog2.TutorialDialog;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import payloads.AccessInfo;
import payloads.LevelCounts;
import payloads.LevelData;
import payloads.ResultData;
import payloads.TutorialInfo;
import prefs.PrefsStore;
import store.AppHolder;

/** The game's dialogs as MainActivity shows them (onResult codes) and as the player answers them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {

    @Test
    public void welcomeShowsOnFirstRunOnlyAndAcceptStoresConsent() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        // Dialogs live in DialogFragments found by tag, so a null here would mean the welcome
        // fragment was never added.
        AlertDialog welcome = dialog(activity, "WeDF");
        assertNotNull("first run shows the welcome dialog", welcome);
        assertTrue(welcome.isShowing());
        assertFalse("only its button closes it", shadowOf(welcome).isCancelable());
        assertTrue(texts(welcome).contains("Privacy Policy"));
        // The first show leaves a counter in the app's preferences at 1.
        SharedPreferences prefs = ((PrefsStore) activity.getApp().gameState.prefProvider).preferences;
        assertEquals(1, prefs.getInt("k_w_d_s_c", 0));

        // Accepting closes the dialog and stores two boolean flags in the same preferences, then
        // starts the permission request.
        click(welcome, DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog(activity, "WeDF"));
        assertTrue(prefs.getBoolean("wcom_shown", false));
        assertTrue(prefs.getBoolean("i_u_o_n_p_i_a", false));
        assertEquals("then it asks for the notification permission", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The stored flags persist across launches within the test, so a second launch adds no
        // welcome fragment.
        MainActivity later = (MainActivity) GameLauncher.start();
        assertNull("a later run does not greet again", dialog(later, "WeDF"));
    }

    @Test
    public void levelFinishedDialogContinuesReplaysOrExits() throws Exception {
        MainActivity activity = startGame();
        GameFragment game = activity.findGameFragment();

        // Nothing left but replays: continue is disabled and replay is preselected.
        activity.onResult(4, new ResultData(new LevelCounts(0, 0, 0, 0, 2), null, null));
        // Idling lets the dialog fragment's transaction commit before it is looked up by tag.
        GameLauncher.idle();
        LevelStatsDialog stats = (LevelStatsDialog) activity.getSupportFragmentManager().findFragmentByTag("CNADF");
        assertFalse(stats.firstChoice.isEnabled());
        assertTrue(stats.secondChoice.isChecked());
        assertTrue(texts(stats.getDialog()).contains("New levels are coming soon."));
        click((AlertDialog) stats.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue("replay starts a finished level", game.replayMode);
        // No level was finished yet, so the game reports again that nothing is left, and without an
        // expected release date in the config it says that new levels come soon.
        AlertDialog again = dialog(activity, "CNADF");
        assertNotNull(again);
        assertTrue(texts(again).contains("New levels are coming soon."));

        ((LevelStatsDialog) activity.getSupportFragmentManager().findFragmentByTag("CNADF")).firstChoice.setChecked(true);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertFalse("continue plays a new level", game.replayMode);

        // With a nonzero first count continue is allowed; here the third choice is picked, which
        // opens the more-games screen.
        activity.onResult(4, new ResultData(new LevelCounts(3, 0, 0, 0, 0), null, null));
        GameLauncher.idle();
        ((LevelStatsDialog) activity.getSupportFragmentManager().findFragmentByTag("CNADF")).thirdChoice.setChecked(true);
        click(dialog(activity, "CNADF"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("more games opens its screen", 2131362924, activity.currentFragmentId);

        // A message in the result appears in the dialog text, and the negative button exits
        // instead of applying a choice.
        activity.onResult(4, new ResultData(new LevelCounts(3, 0, 0, 0, 0), "Level failed", null));
        GameLauncher.idle();
        AlertDialog exit = dialog(activity, "CNADF");
        assertTrue(texts(exit).contains("Level failed"));
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(activity, "CNADF"));
        assertEquals("exit goes back home", 345872987, activity.currentFragmentId);
    }

    @Test
    public void lockedLevelDialogsRememberTheChoice() throws Exception {
        MainActivity activity = startGame();
        int levelId = activity.findGameFragment().levelId;
        // The choice fields are static and outlive each dialog, so they are reset first to keep
        // earlier tests from changing the preselection.
        LevelLockedDialog.defaultChoice = 0;
        AccessDialog.defaultChoice = 0;
        AccessDialog.lastChoice = 0;

        // Other levels are left: use an access on the locked one, or go on with a skipped one.
        activity.onResult(21, new LevelData(levelId, 1, false, new LevelCounts(3, 2, 1, 1, 0)));
        GameLauncher.idle();
        LevelLockedDialog locked = (LevelLockedDialog) activity.getSupportFragmentManager().findFragmentByTag("UAWSDDF");
        assertTrue(locked.firstChoice.isChecked());
        // The "2/1" text comes from the second and third values of the counts passed in.
        assertTrue(texts(locked.getDialog()).contains("2/1"));
        // A positive press with remember checked makes choice 1 the default for later dialogs,
        // while lastChoice records the pick either way.
        locked.rememberCheckBox.setChecked(true);
        click((AlertDialog) locked.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog(activity, "UAWSDDF"));
        assertEquals(1, LevelLockedDialog.lastChoice);
        assertEquals("remembered: use an access", 1, LevelLockedDialog.defaultChoice);
        activity.onResult(21, new LevelData(levelId, 1, false, new LevelCounts(3, 2, 1, 1, 0)));
        GameLauncher.idle();
        locked = (LevelLockedDialog) activity.getSupportFragmentManager().findFragmentByTag("UAWSDDF");
        // Picking another choice without the remember box sets the default back to 0.
        locked.secondChoice.setChecked(true);
        click((AlertDialog) locked.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, LevelLockedDialog.lastChoice);
        assertEquals("not remembered any more", 0, LevelLockedDialog.defaultChoice);

        // No free level left: get access (settings) or play a skipped one.
        activity.onResult(22, new AccessInfo(levelId, 1, false, new LevelCounts(0, 2, 0, 0, 0)));
        GameLauncher.idle();
        AccessDialog access = (AccessDialog) activity.getSupportFragmentManager().findFragmentByTag("GADF");
        // A zero in the fourth count disables the skipped choice; the next call with 1 there
        // enables it.
        assertFalse("no skipped level to play", access.skippedChoice.isEnabled());
        // The positive button with the preselected choice opens the settings activity and records
        // choice 1.
        click((AlertDialog) access.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AccessDialog.lastChoice);

        activity.onResult(22, new AccessInfo(levelId, 1, false, new LevelCounts(0, 2, 0, 1, 0)));
        GameLauncher.idle();
        access = (AccessDialog) activity.getSupportFragmentManager().findFragmentByTag("GADF");
        access.skippedChoice.setChecked(true);
        click((AlertDialog) access.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, AccessDialog.lastChoice);

        activity.onResult(22, new AccessInfo(levelId, 1, false, new LevelCounts(0, 2, 0, 1, 0)));
        GameLauncher.idle();
        access = (AccessDialog) activity.getSupportFragmentManager().findFragmentByTag("GADF");
        // lastChoice 3 from the previous answer is what preselects the skipped option here.
        assertTrue("the last choice is preselected", access.skippedChoice.isChecked());
        // Cancelling the dialog, as back would, takes the exit path rather than any of the
        // choices.
        access.getDialog().cancel();
        GameLauncher.idle();
        assertNull(dialog(activity, "GADF"));
        assertEquals("back is the exit decision", 345872987, activity.currentFragmentId);
    }

    @Test
    public void recoveryDialogsWaitBuyOrWatchVideo() throws Exception {
        MainActivity activity = startGame();
        GameController controller = (GameController) activity.getData();
        // Backdates the recovery start so 90 seconds of the period remain; with a 600 s period it
        // started 510 s ago, and the dialog shows this as "1 min".
        long period = controller.getConfig().getHintRecoveryPeriodSec();
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis() - (period - 90) * 1000L);

        // Code 8 raises the hint-recovery dialog, whose positive button sends the player to the
        // settings activity.
        activity.onResult(8, null);
        GameLauncher.idle();
        AlertDialog hints = dialog(activity, "HiRDF");
        assertTrue(texts(hints), texts(hints).contains("1 min"));
        click(hints, DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog(activity, "HiRDF"));
        assertEquals("buying is in the settings", SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Code 9 raises the skip-recovery dialog, whose negative button only closes it and starts
        // nothing.
        activity.onResult(9, null);
        GameLauncher.idle();
        AlertDialog skips = dialog(activity, "SkRDF");
        assertTrue(texts(skips).contains("skip"));
        click(skips, DialogInterface.BUTTON_NEGATIVE);
        assertNull("wait just closes it", dialog(activity, "SkRDF"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onResult(9, null);
        GameLauncher.idle();
        skips = dialog(activity, "SkRDF");
        // On this dialog the neutral button is visible, and pressing it closes the dialog.
        assertEquals(View.VISIBLE, skips.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(skips, DialogInterface.BUTTON_NEUTRAL);
        assertNull(dialog(activity, "SkRDF"));
    }

    @Test
    public void postponeLaterOrWontPlayWithAReason() throws Exception {
        MainActivity activity = startGame();
        GameFragment game = activity.findGameFragment();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // Counts are taken before each answer and compared after, since the game's start may
        // already have marked levels.
        int wontPlay = status.getWontPlayCount(false);

        activity.onResult(10, null);
        GameLauncher.idle();
        FilterDialog postpone = (FilterDialog) activity.getSupportFragmentManager().findFragmentByTag("PoDF");
        // Choosing won't play enables the reason options.
        postpone.wontPlayButton.setChecked(true);
        assertTrue("reasons open with 'won't play'", postpone.option1.isEnabled());
        // With no reason checked, the positive press leaves the dialog open.
        click((AlertDialog) postpone.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull("'won't play' needs a reason", dialog(activity, "PoDF"));
        postpone.option3.setChecked(true);
        click((AlertDialog) postpone.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog(activity, "PoDF"));
        assertEquals(wontPlay + 1, status.getWontPlayCount(false));
        // sReasons holds the chosen option numbers in a static list, here only option 3.
        assertEquals(java.util.Arrays.asList(3), FilterDialog.sReasons);

        int skipped = status.getSkippedCount(false);
        activity.onResult(10, null);
        GameLauncher.idle();
        postpone = (FilterDialog) activity.getSupportFragmentManager().findFragmentByTag("PoDF");
        // The reason checked in the earlier dialog is still checked in this new one.
        assertTrue("the last answer is kept", postpone.option3.isChecked());
        // Later adds one to the skipped count instead of the won't-play count.
        postpone.laterButton.setChecked(true);
        click((AlertDialog) postpone.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(skipped + 1, status.getSkippedCount(false));

        activity.onResult(10, null);
        GameLauncher.idle();
        // The negative button closes without postponing, so the skipped count stays as it was.
        click(dialog(activity, "PoDF"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(activity, "PoDF"));
        assertEquals(skipped + 1, status.getSkippedCount(false));
    }

    @Test
    public void tutorialPopupShowsAndCloses() throws Exception {
        MainActivity activity = startGame();
        // Code 23 opens a tutorial popup of the kind given by the payload's first value, and the
        // activity holds it in tutorialPopup until it closes.
        activity.onResult(23, new TutorialInfo(3, 0L, 0L));
        GameLauncher.idle();
        TutorialDialog popup = activity.tutorialPopup;
        assertNotNull(popup);
        assertTrue(popup.getDialog().isShowing());
        String before = texts(popup.getDialog());
        activity.onResult(25, null);
        assertFalse("code 25 turns the kind-3 popup to its next text", before.equals(texts(popup.getDialog())));
        // Code 24 closes the popup and clears the field.
        activity.onResult(24, null);
        GameLauncher.idle();
        assertNull(activity.tutorialPopup);
        assertNull(dialog(activity, "TPDF"));

        // The hide-found offer: accepting switches to found-diff mode 3.
        activity.onResult(23, new TutorialInfo(11, 0L, 0L));
        GameLauncher.idle();
        // The primary button accepts the offer and closes the popup.
        activity.tutorialPopup.primaryButton.performClick();
        GameLauncher.idle();
        assertNull(dialog(activity, "TPDF"));
        assertEquals(3, ((GameController) activity.getData()).getFoundDiffMode());
    }

    @Test
    public void backOnATutorialPopupClosesItAndTheGameGoesOn() throws Exception {
        MainActivity activity = startGame();
        activity.onResult(23, new TutorialInfo(3, 0L, 0L));
        GameLauncher.idle();
        android.app.Dialog popup = activity.tutorialPopup.getDialog();
        // Dialogs act on back when the key comes up after a tracked down event, so both events are
        // sent.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameLauncher.idle();
        assertNull(activity.tutorialPopup);
        assertNull(dialog(activity, "TPDF"));
        // Closing the popup must neither finish the activity nor remove the game fragment.
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findGameFragment());
    }

    @Test
    public void theNotificationPermissionIsAskedOnceAndItsAnswerReported() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        // Accepting the welcome dialog is what starts the permission request taken below.
        click(dialog(activity, "WeDF"), DialogInterface.BUTTON_POSITIVE);
        // The player denies it.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The answer arrives as an activity result, with -1, the denied value, in the results
        // array.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {"android.permission.POST_NOTIFICATIONS"})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        assertEquals("the answer is reported", 1, AdJobsTest.events("requestNotifications", "attempt_0", "false"));
        // A later home visit (the first run's drawer shut) asks no more.
        activity.onBackPressed();
        HomeFragmentTest.revisitHome(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second answer counts as the second attempt.
        activity.onRequestPermissionsResult(100, new String[] {"android.permission.POST_NOTIFICATIONS"}, new int[] {0});
        assertEquals("the attempts are counted", 1, AdJobsTest.events("requestNotifications", "attempt_1", "true"));
    }

    /**
     * Accepts the welcome dialog and discards the permission request it starts, so later
     * getNextStartedActivity calls see only what the test itself triggers.
     */
    static MainActivity startGame() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        AlertDialog welcome = dialog(activity, "WeDF");
        click(welcome, DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).getNextStartedActivity();
        // Play in the drawer, which the first run opens.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(2131362925));
        // The drawer slides shut on a device; here it is shut at once.
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        GameLauncher.idle();
        // Play must have added the game fragment, or the dialog tests below would have nothing to
        // act on.
        assertNotNull(activity.findGameFragment());
        return activity;
    }

    /**
     * Returns the dialog of the fragment with this tag, or null when no such fragment is attached,
     * so tests assert a dialog closed by checking for null.
     */
    static AlertDialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    static void click(AlertDialog dialog, int which) {
        // Presses the button through its view so the dialog's own listeners run, then idles for
        // whatever they post.
        dialog.getButton(which).performClick();
        GameLauncher.idle();
    }

    /**
     * Gathers the text of every visible TextView in the dialog's window, one per line, so
     * assertions can search for a phrase anywhere in it.
     */
    static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
