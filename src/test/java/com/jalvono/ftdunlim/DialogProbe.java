package com.jalvono.ftdunlim;

import android.app.Dialog;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import payloads.*;

@RunWith(RobolectricTestRunner.class)
public class DialogProbe {
    MainActivity a;
    void probe(String name, Runnable r) {
        try { r.run(); GameLauncher.idle(); System.out.println("PROBE " + name + " ok"); }
        catch (Throwable t) { System.out.println("PROBE " + name + " FAIL"); t.printStackTrace(System.out); }
    }
    void showTag(String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        System.out.println("PROBE tag " + tag + " -> " + f + " dialog=" + (f == null ? null : f.getDialog()) + " showing=" + (f != null && f.getDialog() != null && f.getDialog().isShowing()));
        if (f != null && f.getDialog() != null) GameLauncher.printTexts(f.getDialog().getWindow().getDecorView());
    }
    void click(String tag, int which) {
        probe("click " + tag + " " + which, () -> {
            AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
            d.getButton(which).performClick();
        });
        showTag(tag);
    }
    @Test public void probeAll() throws Exception {
        a = (MainActivity) GameLauncher.start();
        showTag("WeDF");
        click("WeDF", DialogInterface.BUTTON_POSITIVE);
        probe("1", () -> a.onResult(1, null));
        GameFragment g = a.findGameFragment();
        System.out.println("PROBE game " + g + " level=" + (g == null ? -1 : g.levelId) + " cur=" + a.currentFragmentId);
        probe("4", () -> a.onResult(4, new ResultData(new LevelCounts(3, 2, 1, 1, 1), null, null))); showTag("CNADF");
        app.dialog2.LevelStatsDialog d = (app.dialog2.LevelStatsDialog) a.getSupportFragmentManager().findFragmentByTag("CNADF");
        d.secondChoice.setChecked(true);
        click("CNADF", DialogInterface.BUTTON_POSITIVE);
        System.out.println("PROBE replay=" + g.replayMode + " level=" + g.levelId);
        probe("10", () -> a.onResult(10, null)); showTag("PoDF"); click("PoDF", DialogInterface.BUTTON_POSITIVE);
        System.out.println("PROBE after postpone level=" + g.levelId);
        GameLauncher.printTexts(a.getWindow().getDecorView());
    }
}
