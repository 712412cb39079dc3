/*
 * When run, builds an AlertDialog through DialogHelper.builder from the context provider, title
 * and message. It then wires the positive and negative buttons and passes the builder, the
 * negative action and the callback to DialogHelper.show. The positive action goes through
 * DialogHelper.runOnUi on click, while the negative action runs directly in the click handler.
 */
package app.dialog;

import android.app.AlertDialog;

import com.jalvono.ftdunlim.DialogCallback;

import context.ContextProvider;

import store.AppHolder;

/**
 * Two-button variant with the same positive and negative wiring and no neutral button; the app
 * holder is passed on to DialogHelper.show.
 */
public final class ConfirmDialogRunnable implements Runnable {
    public final ContextProvider contextProvider;
    public final String title;
    public final String message;
    public final String positiveText;
    public final Runnable positiveAction;
    public final String negativeText;
    public final Runnable negativeAction;
    public final AppHolder appHolder;
    public final DialogCallback callback;

    /**
     * No argument is checked here; a null action shows up only when run is called or a button is
     * clicked.
     */
    public ConfirmDialogRunnable(ContextProvider contextProvider, String title, String message, String positiveText, Runnable positiveAction, String negativeText, Runnable negativeAction, AppHolder appHolder, DialogCallback callback) {
        this.contextProvider = contextProvider;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
        this.negativeText = negativeText;
        this.negativeAction = negativeAction;
        this.appHolder = appHolder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String title = this.title;
        String message = this.message;
        ContextProvider provider = this.contextProvider;
        AlertDialog.Builder builder = DialogHelper.builder(provider, title, message);
        Runnable positive = this.positiveAction;
        // Kind 1 sends the positive action to DialogHelper.runOnUi instead of running it inline.
        DialogClickListener positiveListener = new DialogClickListener(positive, 1);
        builder.setPositiveButton(this.positiveText, positiveListener);
        String negativeText = this.negativeText;
        Runnable negative = this.negativeAction;
        // Kind 0 runs the negative action directly, so a null negativeAction fails only when that
        // button is pressed.
        DialogClickListener negativeListener = new DialogClickListener(negative, 0);
        builder.setNegativeButton(negativeText, negativeListener);
        // The same negative action also reaches DialogHelper.show, together with the app holder
        // and the callback.
        DialogHelper.show(builder, negative, this.appHolder, this.callback);
    }
}
