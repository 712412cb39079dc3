/*
 * Launch screen that starts MainActivity and then finishes itself. If the application is already
 * ready during onCreate it launches at once. Otherwise it stays registered in
 * GameRestartReceiver.activity until accept is called.
 */
package com.jalvono.ftdunlim;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvono.ftdunlim.template.ApplicationBase;

public class SplashActivity extends AppCompatActivity implements IntCallback {
    /**
     * Guards accept, so repeated calls start MainActivity only once.
     */
    public boolean launched = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameRestartReceiver.activity = this;
        int mode = FTDAndroidApplication.DEFAULT_MODE;
        // Start right away when the application has already finished initializing
        if ((FTDAndroidApplication) ApplicationBase.getInstance(this) != null
                && ((FTDAndroidApplication) ApplicationBase.getInstance(this)).isReady) {
            ((FTDAndroidApplication) ApplicationBase.getInstance(this)).getApplicationContext();
            accept(-1);
        }
    }

    @Override
    public final void accept(int i) {
        // The static reference is cleared before the launched check, so even a repeated call
        // unregisters this activity.
        GameRestartReceiver.activity = null;
        if (this.launched) {
            return;
        }
        this.launched = true;
        try {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Exception unused) {
        }
    }
}
