package com.jalvono.ftdunlim;

/**
 * Told about the message dialogs of the dialog helper: event 1 when one is shown, 2 when it is
 * dismissed, whichever button or cancel closed it.
 */
public interface DialogCallback {
    void onEvent(int event);
}
