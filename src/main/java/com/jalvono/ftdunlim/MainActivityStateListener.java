package com.jalvono.ftdunlim;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps fabTooltipShown true while the snackbar is visible and false once it is dismissed.
 */
public final class MainActivityStateListener extends Snackbar.Callback {
    public final MainActivity activity;

    public MainActivityStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(Snackbar state, int event) {
        this.activity.fabTooltipShown = false;
    }

    @Override
    public final void onShown(Snackbar state) {
        this.activity.fabTooltipShown = true;
    }
}
