/*
 * Robolectric tests of the settings screen opened from the drawer: list picks, switches, language
 * change and progress reset, each checked on the game itself. pick passes a value through the
 * preference's change listener before storing it, as the list dialog would. After each test the
 * static current language is reset, so a language chosen here does not carry into later tests.
 */
package com.jalvono.ftdunlim;

import static com.jalvono.ftdunlim.MainActivityScreensTest.settle;
import static com.jalvono.ftdunlim.MainActivityScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import lang.Language;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import prefs.PrefsStore;
import store.AppHolder;
import strings.StringSource;

/** The settings screen that the drawer opens on the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    static SettingsFragment openSettings(MainActivity activity) {
        // Opens settings through the drawer item as a player would, then lets 400 ms of looper
        // time pass before taking the shown fragment.
        activity.navigationView.getMenu().performIdentifierAction(R.id.action_purchaseFragment, 0);
        settle(activity, 400);
        return (SettingsFragment) shown(activity);
    }

    /** What the list dialog does when the player picks a value. */
    static void pick(SettingsFragment settings, String key, String value) {
        ListPreference list = settings.findPreference(key);
        // The value is stored only if the change listener accepts it; a rejected pick leaves the
        // old value.
        if (list.callChangeListener(value)) list.setValue(value);
    }

    /** The chosen language is kept in a static field, which outlives this test's application. */
    @After
    public void forgetLanguage() {
        StringSource.currentLanguage = null;
    }

    @Test
    public void settingsChangesReachTheGame() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        GameController game = (GameController) activity.getData();
        GameApplication app = (GameApplication) game.gameState;
        SettingsFragment settings = openSettings(activity);

        pick(settings, "key_pref_setting_timed_mode", "30");
        // Picking "30" must set the game's timed mode to 4 and show the seconds in the summary.
        assertEquals(4, game.getTimedMode());
        assertEquals("30 seconds per level", settings.findPreference("key_pref_setting_timed_mode").getSummary().toString());
        pick(settings, "key_pref_setting_found_diff_appearing_mode", "3");
        assertEquals(3, game.getAppearingMode());
        PrefsStore store = app.getPrefSettings();
        settings.findPreference("key_pref_setting_sounds_enable").performClick();
        // Default true here, so a key left unwritten would read as on and fail the check.
        assertFalse(store.preferences.getBoolean("key_pref_setting_sounds_enable", true));

        // An unpaid feature switch asks for the purchase and stays off.
        SwitchPreference hints = settings.findPreference("key_pref_setting_unlim_hint");
        // An unpaid switch starts the purchase and stays off, and the game's param stays false.
        hints.performClick();
        settle(activity, 400);
        assertFalse(hints.isChecked());
        assertFalse(((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedHintPurchased());

        // Another language rebuilds the main activity in it, on the same screen above home.
        pick(settings, "key_pref_setting_language", "de");
        // The language must be set at once, before the activity is rebuilt.
        assertEquals(Language.DE, app.stringProvider.getCurrentLanguage());
        settle(activity, 400);
        assertTrue(activity.isDestroyed());
        MainActivity rebuilt = null;
        // The old activity is destroyed, so the rebuilt one is taken from the resumed activities;
        // if several match, the last one found is used.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof MainActivity) rebuilt = (MainActivity) resumed;
        }
        settle(rebuilt, 400);
        assertTrue(shown(rebuilt) instanceof SettingsFragment);
        assertEquals("Einstellungen", rebuilt.getString(R.string.title_settings));
        // Back from settings must land on the home screen of the rebuilt activity.
        rebuilt.onBackPressed();
        settle(rebuilt, 400);
        assertTrue(shown(rebuilt) instanceof HomeFragment);
    }

    @Test
    public void resetAsksBeforeClearingProgress() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        // Two played levels give the reset something to clear.
        status.markAsPlayed(1);
        status.markAsPlayed(2);
        SettingsFragment settings = openSettings(activity);

        settings.findPreference("key_pref_setting_reset").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.reset_progress_title), shadowOf(confirm).getTitle().toString());
        // Cancelling must leave both played levels in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(activity, 400);
        assertEquals(2, GameController.getPlayedCount(false));

        settings.findPreference("key_pref_setting_reset").performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming clears progress to 0 and closes the dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity, 400);
        assertEquals(0, GameController.getPlayedCount(false));
        assertFalse(confirm.isShowing());
    }
}
