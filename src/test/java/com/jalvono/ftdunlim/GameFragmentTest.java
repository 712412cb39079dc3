package com.jalvono.ftdunlim;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.jalvono.ftdunlim.storage.LevelItem;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import zoom.ZoomAttacher;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameFragmentTest {

    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(ImageView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        pass(400);
    }

    static float[] at(GameFragment game, ZoomAttacher z, LevelItem item) {
        RectF r = new RectF(z.getDisplayRect(z.getDrawMatrix()));
        return new float[] {r.left + r.width() * item.getX() / game.level.getW(), r.top + r.height() * item.getY() / game.level.getH()};
    }

    static void shot(android.app.Activity a, String name) throws Exception {
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.OutputStream o = new java.io.FileOutputStream("/work/main/target-tplay/" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        main.floatingButton.performClick();
        GameLauncher.idle();
        GameFragment game = main.findGameFragment();
        System.out.println("== game " + game + " state " + (game == null ? -1 : game.stepState));
        for (int i = 0; i < 100 && game.stepState != 7; i++) {
            pass(50);
            System.out.println("== state " + game.stepState + " loading " + game.levelLoading);
        }
        pass(1000);
        System.out.println("== level " + game.levelId + " " + game.level + " state " + game.stepState);
        System.out.println("== left " + game.leftImage.getWidth() + "x" + game.leftImage.getHeight() + " right " + game.rightImage.getWidth() + "x" + game.rightImage.getHeight());
        System.out.println("== rect " + game.frontZoomAttacher.getDisplayRect(game.frontZoomAttacher.getDrawMatrix()));
        shot(main, "play1");
        GameLauncher.printTexts(main.getWindow().getDecorView());
        LevelItem first = game.level.getItems().get(0);
        float[] p = at(game, game.frontZoomAttacher, first);
        System.out.println("== tap " + p[0] + "," + p[1] + " item " + first.getX() + "," + first.getY() + " r " + first.getR());
        tap(game.leftImage, p[0], p[1]);
        System.out.println("== found " + first.isFound() + " count " + game.level.getFoundCount());
        tap(game.leftImage, 1, 1);
        System.out.println("== after miss count " + game.level.getFoundCount() + " streak " + game.missStreak);
        for (LevelItem item : game.level.getItems()) {
            if (!item.isFound()) { p = at(game, game.backZoomAttacher, item); tap(game.rightImage, p[0], p[1]); }
        }
        System.out.println("== all found count " + game.level.getFoundCount() + " state " + game.stepState);
        pass(2000);
        System.out.println("== next visible " + game.hintButton.getVisibility() + " state " + game.stepState);
        int old = game.levelId;
        game.hintButton.performClick();
        for (int i = 0; i < 100 && game.stepState != 7; i++) pass(50);
        System.out.println("== next level " + old + " -> " + game.levelId + " state " + game.stepState + " found " + game.level.getFoundCount());
        GameLauncher.printTexts(main.getWindow().getDecorView());
    }
}
