package app.dialog;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Runnable action;

    public DialogClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 runs the action on the click thread and throws NullPointerException if it is
        // null; any other kind hands it to DialogHelper.runOnUi.
        switch (this.kind) {
            case 0:
                this.action.run();
                return;
            default:
                DialogHelper.runOnUi(this.action);
                return;
        }
    }
}
