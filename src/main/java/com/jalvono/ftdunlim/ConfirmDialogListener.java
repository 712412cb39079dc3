package com.jalvono.ftdunlim;

import com.google.android.material.snackbar.Snackbar;

/**
 * Callback of the quit prompt: both callbacks take no action.
 */
public final class ConfirmDialogListener extends Snackbar.Callback {
    @Override
    public final void onShown(Snackbar snackbar) {
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
    }
}
