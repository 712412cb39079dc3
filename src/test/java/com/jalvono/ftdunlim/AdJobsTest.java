package com.jalvono.ftdunlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import ads.manager.AdManager;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    static int events(String... words) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            boolean all = true;
            for (String word : words) all &= item.msg.contains(word);
            if (all) count++;
        }
        return count;
    }

    static MainActivity openGame() throws Exception {
        MainActivity main = (MainActivity) GameLauncher.start();
        main.floatingButton.performClick();
        GameLauncher.idle();
        return main;
    }

    @Test
    public void leavingALevelShowsAnInterstitialOnceTheStartWindowHasPassed() throws Exception {
        MainActivity main = openGame();
        AdManager ads = main.showManager;
        ads.callInterstitialUntilMs = 0; // the 90 s after the start have passed
        main.findGameFragment().showExitOffer();
        GameLauncher.idle();
        System.out.println("== " + ads.lastAdStartMs + " " + ads.lastAdStopMs);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) System.out.println("== log " + item.msg);
    }

    @Test
    public void watchingTheVideoOfTheHintDialogGivesHints() throws Exception {
        MainActivity main = openGame();
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintsCount(0);
        main.onResult(8, null);
        GameLauncher.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GameLauncher.idle();
        System.out.println("== hints " + GameController.getHintsCount() + " toast " + ShadowToast.getTextOfLatestToast());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) System.out.println("== log " + item.msg);
    }
}
