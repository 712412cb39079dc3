package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /** Lets the drawer and snackbar animations run to their end. */
    static void settle() {
        for (int frame = 0; frame < 40; frame++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (current != null) current.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }
    static android.app.Activity current;

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity activity = (MainActivity) GameLauncher.start();
        current = activity;
        System.out.println("start ms " + (System.currentTimeMillis() - t0));
        System.out.println("open " + activity.drawerLayout.isDrawerOpen(GravityCompat.START) + " shown " + shown(activity));
        activity.onBackPressed();
        settle();
        System.out.println("after back open " + activity.drawerLayout.isDrawerOpen(GravityCompat.START) + " finishing " + activity.isFinishing());
        int[] ids = {R.id.screen_stats, R.id.action_purchaseFragment, R.id.nav_about, R.id.screen_coins_offers};
        for (int id : ids) {
            activity.navigationView.getMenu().performIdentifierAction(id, 0);
            settle();
            System.out.println("item " + id + " shown " + shown(activity) + " title " + activity.getTitle() + " cur " + activity.currentFragmentId + " bs " + activity.getSupportFragmentManager().getBackStackEntryCount());
            GameLauncher.printTexts(activity.findViewById(R.id.fragment_container));
            activity.onBackPressed();
            settle();
            System.out.println("back shown " + shown(activity) + " title " + activity.getTitle() + " cur " + activity.currentFragmentId);
        }
        activity.onBackPressed();
        settle();
        System.out.println("home back: finishing " + activity.isFinishing() + " tooltip " + activity.fabTooltipShown);
        GameLauncher.printTexts(activity.getWindow().getDecorView());
        activity.onBackPressed();
        settle();
        System.out.println("home back2: finishing " + activity.isFinishing() + " tooltip " + activity.fabTooltipShown);
        System.out.println("total ms " + (System.currentTimeMillis() - t0));
    }
}
