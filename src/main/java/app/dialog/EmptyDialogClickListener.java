/*
 * Sends a click to one of four private handlers by kind: 0 positive, 1 negative, 2 neutral, and
 * any other value cancel. Each handler body is empty, so a click does nothing further.
 */
package app.dialog;

import android.content.DialogInterface;


public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public EmptyDialogClickListener(int kind) {
        this.kind = kind;
    }

    private final void onCancel(DialogInterface dialogInterface, int i) {
    }

    private final void onNegative(DialogInterface dialogInterface, int i) {
    }

    private final void onNeutral(DialogInterface dialogInterface, int i) {
    }

    private final void onPositive(DialogInterface dialogInterface, int i) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                onPositive(dialogInterface, i);
                return;
            case 1:
                onNegative(dialogInterface, i);
                return;
            case 2:
                onNeutral(dialogInterface, i);
                return;
            default:
                onCancel(dialogInterface, i);
                return;
        }
    }

    /**
     * Selects kind 0 whatever target is passed, so clicks reach onPositive.
     */
    public EmptyDialogClickListener(Object target) {
        this.kind = 0;
    }
}
