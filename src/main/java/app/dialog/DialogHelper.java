package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ads.manager.DialogCancelListener;

import com.jalvono.ftdunlim.DialogCallback;

import context.ContextProvider;

import prefs.PrefsStore;

import store.AppHolder;

/**
 * The game's helper for message dialogs (one and two buttons) and for the notification
 * permission. The three Object slots are filled by whoever creates the helper, each either a
 * Context or a ContextProvider where a context is read from it:
 * permissionHost gives the context of the permission check; dialogHost is the activity that shows
 * the dialogs and asks for the permission; callbackOrCounter is the DialogCallback told when a
 * dialog shows and closes, or, for the permission, the PrefsStore that counts the requests (either
 * may be null).
 */
public final class DialogHelper {
    public final int kind;
    public Object permissionHost;
    public Object dialogHost;
    public Object callbackOrCounter;

    public DialogHelper(int kind) {
        this.kind = kind;
    }

    /** The Context that a host slot gives: a Context itself, or the one of a ContextProvider. */
    public static Context contextOf(Object host) {
        if (host instanceof ContextProvider) {
            return (Context) ((ContextProvider) host).getContext();
        }
        return (Context) host;
    }

    /** The slot as a dialog callback, when it holds one. */
    public static DialogCallback callbackOf(Object slot) {
        return slot instanceof DialogCallback ? (DialogCallback) slot : null;
    }

    /**
     * A dialog builder on the host's context with the title (may be null) and the message.
     */
    public static AlertDialog.Builder builder(Object host, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextOf(host));
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    /**
     * Shows the built dialog. A cancel (back key) hands onCancel to runOnUi; the callback, when
     * given, hears 1 once the dialog shows and 2 when it is dismissed. appHolder is not needed to
     * show the dialog.
     */
    public static void show(AlertDialog.Builder builder, Runnable onCancel, AppHolder appHolder, DialogCallback callback) {
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogCancelListener(onCancel, 2));
        if (callback != null) {
            dialog.setOnDismissListener(new DismissListener(callback));
        }
        dialog.show();
        if (callback != null) {
            callback.onEvent(1);
        }
    }

    /** Posts the action to the main thread; a null action is dropped. */
    public static void runOnUi(Runnable action) {
        if (action == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * A message dialog with one button that runs action (may be null); a cancel runs it too.
     */
    public final void showOneButton(String title, String message, Runnable action, String buttonText) {
        final Object host = this.dialogHost;
        final DialogCallback callback = callbackOf(this.callbackOrCounter);
        runOnUi(() -> {
            AlertDialog.Builder builder = builder(host, title, message);
            // The positive button runs the given action.
            builder.setPositiveButton(buttonText, new DialogClickListener(action, 1));
            show(builder, action, null, callback);
        });
    }

    /**
     * A message dialog with a positive and a negative button; a cancel runs the negative action.
     */
    public final void showThreeButton(String title, String message, Runnable positiveAction, Runnable negativeAction,
                                      String positiveText, String negativeText, AppHolder appHolder) {
        final Object host = this.dialogHost;
        ContextProvider provider = host instanceof ContextProvider ? (ContextProvider) host : () -> host;
        runOnUi(new ConfirmDialogRunnable(provider, title, message, positiveText, positiveAction,
                negativeText, negativeAction, appHolder, callbackOf(this.callbackOrCounter)));
    }

    /**
     * The permission behind a permission index: 1 is writing to shared storage, 2 the notification
     * permission, which exists from Android 13 on. null when the system has no such permission.
     */
    public static String permissionOf(int index) {
        if (index == 1) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (index == 2 && Build.VERSION.SDK_INT >= 33) {
            return Manifest.permission.POST_NOTIFICATIONS;
        }
        return null;
    }

    /**
     * Whether the permission of the index needs no request: granted, or absent on this system.
     */
    public final boolean hasPermission(int index) {
        String permission = permissionOf(index);
        if (permission == null) {
            return true;
        }
        return contextOf(this.permissionHost).checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the system for the notification permission (request code 100, the one the activity's
     * result counts) and counts the request, so that it is asked only once.
     */
    public final void requestNotificationPermission() {
        String permission = permissionOf(2);
        if (permission == null) {
            return;
        }
        Activity activity = (Activity) contextOf(this.dialogHost);
        activity.requestPermissions(new String[]{permission}, 100);
        if (this.callbackOrCounter instanceof PrefsStore) {
            PrefsStore counters = (PrefsStore) this.callbackOrCounter;
            counters.addInt(1, "KEY_PREF_SUFFIX_PERM_REQ_COUNT_".concat("post_notification"));
            counters.apply();
        }
    }
}
