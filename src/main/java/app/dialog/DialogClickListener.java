package app.dialog;

import android.content.DialogInterface;

import com.velvovik.adapters.exchange.rendering.sdk.c_2;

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
        // null; any other kind hands it to c_2.L.
        switch (this.kind) {
            case 0:
                this.action.run();
                return;
            default:
                c_2.L(this.action);
                return;
        }
    }
}
