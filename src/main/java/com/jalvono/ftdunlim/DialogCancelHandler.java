package com.jalvono.ftdunlim;

import android.content.DialogInterface;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    // Cancelling the dialog needs no action.
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
