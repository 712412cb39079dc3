package app.dialog2;

import android.content.DialogInterface;

/**
 * Dismiss listener of the game dialogs: 0 hint recovery, 1 how to play, 2 skip recovery, 3
 * tutorial. The dialogs' buttons and cancel listeners already report the closing, so a dismissal
 * needs no further action, whatever the kind.
 */
public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;

    public DismissCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
