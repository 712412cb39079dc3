/*
 * Checks the navigation drawer, the screens it opens, and how back and the toolbar button return
 * to home. It also holds helpers the other activity tests import. settle advances the main looper
 * in 20 ms steps and draws the window each step so animations progress. shown returns the fragment
 * in the container, and showsText searches the visible view tree for a string. After each action
 * the tests check drawer state, titles, lock mode, back stack and whether the activity is
 * finishing.
 */
package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.jalvono.ftdunlim.ui.fragment.AboutFragment;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import store.AppHolder;
import v6.CoinsOffersFragment;
import v6.StatsFragment;

/** The drawer's screens and back on the main activity, as the launcher brings it up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScreensTest {

    /**
     * Lets animations (drawer slide, snackbar) run: Robolectric draws no frames by itself, and the
     * drawer moves only while it is drawn.
     */
    static void settle(Activity activity, long millis) {
        // One bitmap is reused for every frame, because the drawing only drives animations and is
        // never inspected.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // Time moves in 20 ms steps, so 400 ms gives 20 looper advances and 20 draws; any value
        // from 1 to 20 gives one step, and 0 gives none.
        for (long time = 0; time < millis; time += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    static Fragment shown(MainActivity activity) {
        // The fragment in fragment_container is the current screen; the lookup returns null when
        // none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The toolbar's navigation button: the drawer icon on home, the back arrow elsewhere. */
    static void tapToolbarButton(MainActivity activity) {
        // Looks at direct children only and clicks each ImageButton among them.
        for (int child = 0; child < activity.toolbar.getChildCount(); child++) {
            if (activity.toolbar.getChildAt(child) instanceof ImageButton) activity.toolbar.getChildAt(child).performClick();
        }
    }

    static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares characters, so a styled CharSequence still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void drawerOpensOnFirstStartAndShowsEachScreenAboveHome() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        DrawerLayout drawer = activity.drawerLayout;
        assertTrue("a first start shows the drawer", drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(activity, 600);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse("back with the drawer open only closes it", activity.isFinishing());
        assertTrue(shown(activity) instanceof HomeFragment);

        // Two played levels, one also fully completed, give the stats screen its expected 2 in
        // progress and 1 finished.
        LevelsStatusSTO status = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        status.markAsPlayed(1);
        status.markAsPlayed(2);
        status.markAsFullyCompleted(1);
        // The three arrays are read in step: each menu item, the fragment it should show and the
        // title it should set.
        int[] items = {R.id.screen_stats, R.id.action_purchaseFragment, R.id.nav_about, R.id.screen_coins_offers};
        Class<?>[] screens = {StatsFragment.class, SettingsFragment.class, AboutFragment.class, CoinsOffersFragment.class};
        int[] titles = {R.string.title_stats, R.string.title_settings, R.string.title_about, R.string.title_more_games};
        for (int i = 0; i < items.length; i++) {
            // Each round opens the drawer from home's toolbar button first, so every item is
            // chosen from the open drawer as a player would.
            tapToolbarButton(activity);
            settle(activity, 600);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            activity.navigationView.getMenu().performIdentifierAction(items[i], 0);
            settle(activity, 600);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(activity)));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(activity.getString(titles[i]), activity.getTitle().toString());
            // Away from home the drawer is locked closed, leaving back or the toolbar arrow as the
            // way home.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
            if (i == 0) {
                assertEquals("2", ((TextView) activity.findViewById(R.id.statsInProgressLevels)).getText().toString());
                assertEquals("1", ((TextView) activity.findViewById(R.id.statsInFinishedLevels)).getText().toString());
            }
            if (i == 1) {
                // The toolbar's back arrow leads home too.
                tapToolbarButton(activity);
            } else {
                activity.onBackPressed();
            }
            settle(activity, 600);
            assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
            assertTrue("back returns home from " + screens[i].getSimpleName(), shown(activity) instanceof HomeFragment);
            assertEquals(activity.getString(R.string.title_home), activity.getTitle().toString());
            // Home is reached each time with an empty back stack.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }

        // The home screen has been shown now: a later start keeps the drawer shut.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(later, 600);
        assertTrue(shown(later) instanceof HomeFragment);
        assertFalse(later.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aboutsPrivacyLinkWithoutAnAddressLeavesTheGameRunning() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        activity.onBackPressed();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        settle(activity, 600);
        // Clicking the privacy link when no address is set must neither leave the About screen nor
        // finish the activity.
        activity.findViewById(R.id.privacy_link).performClick();
        settle(activity, 100);
        assertTrue(shown(activity) instanceof AboutFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnHomeAsksAgainBeforeLeaving() throws Exception {
        MainActivity activity = (MainActivity) GameLauncher.start();
        activity.onBackPressed();
        settle(activity, 600);
        String askAgain = activity.getString(R.string.press_back_again);

        // The first back on home only shows the press-back-again snackbar.
        activity.onBackPressed();
        settle(activity, 600);
        assertTrue(showsText(activity.getWindow().getDecorView(), askAgain));
        assertFalse(activity.isFinishing());

        // Once the snackbar has gone, back asks again instead of leaving.
        settle(activity, 4000);
        assertFalse(showsText(activity.getWindow().getDecorView(), askAgain));
        activity.onBackPressed();
        settle(activity, 600);
        assertTrue(showsText(activity.getWindow().getDecorView(), askAgain));
        assertFalse(activity.isFinishing());

        // A second back while the snackbar is still showing finishes the activity.
        activity.onBackPressed();
        settle(activity, 600);
        assertTrue("back while the snackbar shows leaves the game", activity.isFinishing());
    }
}
