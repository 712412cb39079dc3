package com.jalvono.ftdunlim;

import messages.DialogListener;
import messages.DialogResult;
import messages.MessageDialog;

/**
 * Both callbacks only cast. A result that isn't a MessageDialog throws ClassCastException; any
 * other result changes nothing.
 */
public final class ConfirmDialogListener extends DialogListener {
    @Override
    public final void onPositive(DialogResult dialogResult) {
        MessageDialog messageDialog = (MessageDialog) dialogResult;
    }

    @Override
    public final void onNegative(DialogResult dialogResult) {
        MessageDialog messageDialog = (MessageDialog) dialogResult;
    }
}
