package app.dialog;

import android.app.AlertDialog;

import androidx.emoji2.text.k_2;

import actions.PositiveAction;

import ui.ContextProvider;

import com.velvovik.adapters.exchange.rendering.sdk.c_2;
import com.jalvono.ftdunlim.DialogCallback;
import com.jalvono.ftdunlim.NegativeAction;

/**
 * When run, builds a three-button AlertDialog from the captured fields and hands it to c_2.O;
 * fields are only read there.
 */
public final class ShowDialogRunnable implements Runnable {
    public final ContextProvider contextProvider;
    public final String title;
    public final String message;
    public final String positiveText;
    public final PositiveAction positiveAction;
    public final String negativeText;
    public final NegativeAction negativeAction;
    public final String neutralText;
    public final k_2 neutralTarget;
    public final DialogCallback callback;

    public ShowDialogRunnable(ContextProvider contextProvider, String title, String message, String positiveText, PositiveAction positiveAction, String negativeText, NegativeAction negativeAction, String neutralText, k_2 neutralTarget, DialogCallback callback) {
        this.contextProvider = contextProvider;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
        this.negativeText = negativeText;
        this.negativeAction = negativeAction;
        this.neutralText = neutralText;
        this.neutralTarget = neutralTarget;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String title = this.title;
        String message = this.message;
        ContextProvider provider = this.contextProvider;
        AlertDialog.Builder builder = c_2.j(provider, title, message);
        Runnable positive = this.positiveAction;
        // Kind 1 sends the positive action through c_2.L instead of running it inline.
        DialogClickListener positiveListener = new DialogClickListener(positive, 1);
        builder.setPositiveButton(this.positiveText, positiveListener);
        String negativeText = this.negativeText;
        Runnable negative = this.negativeAction;
        // Kind 0 runs the negative action directly on click.
        DialogClickListener negativeListener = new DialogClickListener(negative, 0);
        builder.setNegativeButton(negativeText, negativeListener);
        k_2 neutral = this.neutralTarget;
        // The neutral click does nothing beyond the dialog's own dismissal.
        EmptyDialogClickListener neutralListener = new EmptyDialogClickListener(neutral);
        builder.setNeutralButton(this.neutralText, neutralListener);
        // The negative action goes to c_2.O as well, with no app holder.
        c_2.O(builder, negative, null, this.callback);
    }
}
