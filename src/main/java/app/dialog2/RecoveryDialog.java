/*
 * Alert shown when skips run out. It rebuilds its recovery settings from fragment arguments and
 * builds a message with the wait time formatted by RecoveryTimeDialog.formatDuration. It offers
 * make-unlimited, wait and, when rewarded-video recovery applies, watch-video buttons. These use
 * RecoveryDialogClickListener with modes 1, 0 and 2. Touch on the game is locked while the dialog
 * is created. Cancel and dismiss handling is attached in onResume.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import ads.manager.DialogCancelListener;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.template.Listener;

public class RecoveryDialog extends AppCompatDialogFragment {
    /**
     * Rebuilt from the arguments on every onCreateDialog call.
     */
    public RecoveryArgs recoveryState;
    public Listener callback;
    public GameController game;

    /**
     * Resolves the controller from the context when onAttach has not set it. It returns null when
     * there is no context or the cast fails, because cast failures are swallowed.
     */
    public final GameController getGame() {
        if (this.game == null) {
            Context context = getContext();
            if (context != null) {
                try {
                    this.game = (GameController) ((DataProvider) context).getData();
                } catch (Exception e) {
                }
            }
        }
        return this.game;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context must implement both Listener and DataProvider, and its data must be a
            // GameController. Any cast failure is rethrown with the context's name.
            this.callback = (Listener) context;
            this.game = (GameController) ((DataProvider) context).getData();
        } catch (ClassCastException unused) {
            throw new ClassCastException(context.toString() + " must implement IGameable");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Arguments must have been set before the dialog is created. Missing keys read as false or
        // 0.
        boolean rewardedAvailable = getArguments().getBoolean("isRecoveryAvailableByRV");
        int overSec = getArguments().getInt("recoverOverSec");
        boolean nboUser = getArguments().getBoolean("isNboUser");
        RecoveryArgs recoveryState = new RecoveryArgs();
        recoveryState.isRecoveryAvailableByRV = rewardedAvailable;
        recoveryState.recoverOverSec = overSec;
        recoveryState.isNboUser = nboUser;
        this.recoveryState = recoveryState;
        FragmentActivity activity = getActivity();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // Compares the skips recoverable by video with the maximum. For example, a count of 3 with
        // a maximum of 3 makes the message say "all", while a count of 2 inserts "2".
        boolean limitReached = getGame().getGameData().getSkipsRecoveryCountByRewardedVideo() >= getGame().getGameData().getMaxSkipsCount();
        String title = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.skips_over);
        String message;
        // The video wording and the neutral button below use the same condition: recovery by
        // rewarded video is available and the user is not an NBO user. The message therefore
        // offers a video only when that button exists.
        if (this.recoveryState.isRecoveryAvailableByRV && !this.recoveryState.isNboUser) {
            message = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.next_skip_will_be_recovered_in) + " " + RecoveryTimeDialog.formatDuration(this.recoveryState.recoverOverSec, getGame(), false) + "\n" + ((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_skips_unlimited_or_watch_video_and_recover) + " ";
            if (limitReached) {
                message = message + ((GameApplication) getGame().gameState).stringProvider.getString(R.string.all);
            } else {
                message = message + getGame().getGameData().getSkipsRecoveryCountByRewardedVideo();
            }
            message = message + " " + ((GameApplication) getGame().gameState).stringProvider.getString(R.string.n_skips_or_wait);
        } else {
            message = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.next_skip_will_be_recovered_in) + " " + RecoveryTimeDialog.formatDuration(this.recoveryState.recoverOverSec, getGame(), false) + "\n" + ((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_skips_unlimited_or_wait);
        }
        AlertDialog.Builder titledBuilder = alertBuilder.setTitle(title);
        titledBuilder.setMessage(message);
        // The positive button uses listener mode 1 and the negative button uses mode 0.
        titledBuilder.setPositiveButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_unlimited), new RecoveryDialogClickListener(this, 1));
        titledBuilder.setNegativeButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.wait), new RecoveryDialogClickListener(this, 0));
        if (this.recoveryState.isRecoveryAvailableByRV && !this.recoveryState.isNboUser) {
            String neutralText = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.watch_video);
            RecoveryDialogClickListener neutralListener = new RecoveryDialogClickListener(this, 2);
            alertBuilder.setNeutralButton(neutralText, neutralListener);
        }
        // Reads the field directly rather than calling getGame. If the game is null, touch is not
        // locked.
        GameController gameStateManager = this.game;
        if (gameStateManager != null) {
            gameStateManager.lockTouch(1);
        }
        return alertBuilder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog alertDialogImpl = (AlertDialog) getDialog();
        if (alertDialogImpl != null) {
            // Outside touches do not cancel the dialog. Cancellation and dismissal go to
            // DialogCancelListener and DismissCallback.
            alertDialogImpl.setCanceledOnTouchOutside(false);
            alertDialogImpl.setOnCancelListener(new DialogCancelListener(this, 8));
            alertDialogImpl.setOnDismissListener(new DismissCallback(2));
        }
    }
}
