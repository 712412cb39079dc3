/*
 * Keeps the text and actions for a dialog with positive, negative and neutral buttons, and reads
 * them only when run is called. The builder comes from DialogHelper.builder using the context
 * provider, title and message. The buttons are attached in the order positive, negative, neutral.
 * The neutral listener is an EmptyDialogClickListener built from neutralTarget, and its clicks
 * lead only to an empty handler.
 */
package app.dialog;

import android.app.AlertDialog;

import context.ContextProvider;

import com.jalvono.ftdunlim.DialogCallback;

/**
 * When run, builds a three-button AlertDialog from the captured fields and hands it to DialogHelper.show;
 * fields are only read there.
 */
public final class ShowDialogRunnable implements Runnable {
    public final ContextProvider contextProvider;
    public final String title;
    public final String message;
    public final String positiveText;
    public final Runnable positiveAction;
    public final String negativeText;
    public final Runnable negativeAction;
    public final String neutralText;
    public final Object neutralTarget;
    public final DialogCallback callback;

    /**
     * Arguments are stored as given without checks; a null negativeAction fails only when the
     * negative button is clicked, because that listener runs it directly.
     */
    public ShowDialogRunnable(ContextProvider contextProvider, String title, String message, String positiveText, Runnable positiveAction, String negativeText, Runnable negativeAction, String neutralText, Object neutralTarget, DialogCallback callback) {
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
        AlertDialog.Builder builder = DialogHelper.builder(provider, title, message);
        Runnable positive = this.positiveAction;
        // Kind 1 sends the positive action through DialogHelper.runOnUi instead of running it inline.
        DialogClickListener positiveListener = new DialogClickListener(positive, 1);
        builder.setPositiveButton(this.positiveText, positiveListener);
        String negativeText = this.negativeText;
        Runnable negative = this.negativeAction;
        // Kind 0 calls the negative action inside the click handler itself, not through
        // DialogHelper.runOnUi.
        DialogClickListener negativeListener = new DialogClickListener(negative, 0);
        builder.setNegativeButton(negativeText, negativeListener);
        Object neutral = this.neutralTarget;
        // The Object constructor selects kind 0 whatever neutralTarget holds, so a neutral click
        // reaches the empty onPositive handler.
        EmptyDialogClickListener neutralListener = new EmptyDialogClickListener(neutral);
        builder.setNeutralButton(this.neutralText, neutralListener);
        // The negative action goes to DialogHelper.show as well, with no app holder.
        DialogHelper.show(builder, negative, null, this.callback);
    }
}
