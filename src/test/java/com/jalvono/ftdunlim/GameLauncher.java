package com.jalvono.ftdunlim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game the way its host would: the launcher activity of the manifest, then the activity
 * it starts, with the main looper running. Prints the texts on the screen and writes a PNG of it to
 * target/screenshots/. Run: mvn -q -B test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameLauncher {

    @Test
    public void launch() throws Exception {
        Activity screen = start();
        // With the setting (README: the game-server stand-in), the config and catalogue come first.
        for (int i = 0; i < 200 && System.getProperty(urls.RequestFactory.SERVER_PROPERTY) != null
                && !serverDataLoaded(((GameController) ((MainActivity) screen).getData()).gameState); i++) {
            idle();
            Thread.sleep(50);
        }
        if (System.getProperty(urls.RequestFactory.SERVER_PROPERTY) != null) {
            // the home screen counts its levels when it resumes, as when the player comes back to it
            started.get(started.size() - 1).pause().resume();
            idle();
        }
        System.out.println("== " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        if (screen instanceof androidx.fragment.app.FragmentActivity) {
            for (androidx.fragment.app.Fragment fragment
                    : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof androidx.fragment.app.DialogFragment
                        && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null) {
                    System.out.println("== dialog " + fragment.getTag());
                    printTexts(((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow().getDecorView());
                }
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /** Builds the launcher activity and follows the activities it starts; returns the last one. */
    /** The activities of the last start: the next start ends them, as a new run of the app would. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static Activity start() throws Exception {
        stop();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity current = splash.get();
        Intent next = waitForNextActivity(current);
        // An intent without a component (a permission request) is not an activity of the game.
        while (next != null && next.getComponent() != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            started.add(controller);
            current = controller.get();
            idle();
            // MainActivity builds its screen once its startup task is done on a background thread.
            for (int i = 0; i < 200 && current instanceof MainActivity && !((MainActivity) current).contentReady; i++) {
                Thread.sleep(50);
                idle();
            }
            next = shadowOf(current).getNextStartedActivity();
        }
        if (System.getProperty(urls.RequestFactory.SERVER_PROPERTY) != null) {
            networkAvailable();
        }
        return current;
    }

    /** Ends the activities of the last start, as leaving the game does. */
    public static void stop() {
        for (ActivityController<? extends Activity> old : started) {
            try {
                old.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        started.clear();
    }

    /** The server's config is in use and the catalogue is as new as it says. */
    public static boolean serverDataLoaded(com.jalvono.ftdunlim.template.GameStateBase state) {
        return state.loadedConfig != null && state.cachedLevelsMeta != null
                && state.cachedLevelsMeta.getVersion() >= state.loadedConfig.getLevelsVersion();
    }

    /**
     * A device tells a network callback of the network there is when it is registered; Robolectric
     * does not, so the launcher does (with the setting only: without it the game runs offline).
     */
    public static void networkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            callback.onAvailable(manager.getActiveNetwork());
        }
    }

    /** The startup loader works on a background thread: idle the main looper until it is done. */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
