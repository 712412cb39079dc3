/*
 * Forwards any dialog dismissal to the DialogCallback as event code 2, whichever dialog was
 * dismissed.
 */
package app.dialog;

import android.content.DialogInterface;

import com.jalvono.ftdunlim.DialogCallback;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final DialogCallback callback;

    public DismissListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.callback.onEvent(2);
    }
}
