/*
 * Forwards every broadcast it receives to the activity held in the static field, by casting that
 * activity to IntCallback and calling accept(-1); when the field is null it does nothing.
 */
package com.jalvono.ftdunlim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public final class GameRestartReceiver extends BroadcastReceiver {
    public static AppCompatActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The static field is copied into a local, so the null check and the call use the same
        // reference.
        AppCompatActivity activity = GameRestartReceiver.activity;
        if (activity != null) {
            ((IntCallback) activity).accept(-1);
        }

    }
}
