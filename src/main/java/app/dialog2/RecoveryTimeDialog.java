/*
 * Shows the out-of-hints dialog. It reads the recovery flags and the remaining seconds from its
 * arguments, and formats the wait with formatDuration. It offers make-unlimited and wait buttons,
 * plus a watch-video button when isRecoveryAvailableByRV is true and isNboUser is false. Each
 * button is handled by RecoveryTimeDialogClickListener with its own kind. Unlike FilterDialog and
 * OfferDialog, onAttach fails outright when the host is not an Observer and a DataProvider.
 * Creating the dialog calls updatePending(1) on the game.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import ads.manager.DialogCancelListener;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.template.Observer;

public class RecoveryTimeDialog extends AppCompatDialogFragment {
    public GameController game;
    public Observer listener;
    /**
     * Filled from the arguments in onCreateDialog and null before then.
     */
    public RecoveryArgs params;

    public final GameController getGame() {
        if (game == null) {
            Context ctx = getContext();
            if (ctx != null) {
                try {
                    game = (GameController) ((DataProvider)ctx).getData();
                } catch (Exception ex) {}
            }
        }
        return game;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (Observer) context;
            game = (GameController) ((DataProvider)context).getData();
        } catch (ClassCastException e) {
            // Rethrown, so attaching to a host that is not an Observer and a DataProvider fails
            // instead of leaving listener null.
            throw new ClassCastException(context.toString() + " must implement IGameable");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Missing keys read as false and 0, which gives the plain message and a zero-second wait.
        boolean isRecoveryAvailableByRV = getArguments().getBoolean("isRecoveryAvailableByRV");
        int recoverOverSec = getArguments().getInt("recoverOverSec");
        boolean nboUser = getArguments().getBoolean("isNboUser");

        params = new RecoveryArgs();
        params.isRecoveryAvailableByRV = isRecoveryAvailableByRV;
        params.recoverOverSec = recoverOverSec;
        params.isNboUser = nboUser;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Output text init
        String timeText;

        // True once videos have recovered at least the maximum hint count; the message then shows
        // the all string in place of a number.
        boolean hintsRecoveryMaxIsReached = getGame().getGameData().getHintsRecoveryCountByRewardedVideo() >= getGame().getGameData().getMaxHintsCount();

        String title = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.hints_over);

        if(params.isRecoveryAvailableByRV && !params.isNboUser){
            String hint = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.next_hint_will_be_recovered_in);
            String receiveText = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_hints_unlimited_or_watch_video_and_recover);
            // Declared as Object because it holds either that string or the int count, and both
            // concatenate the same way below.
            Object hintsRVCount = hintsRecoveryMaxIsReached ? ((GameApplication) getGame().gameState).stringProvider.getString(R.string.all) : getGame().getGameData().getHintsRecoveryCountByRewardedVideo();
            String when = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.n_hints_or_wait);
            String timeTillNextHint = formatDuration(params.recoverOverSec, getGame(),false);
            // The message has two lines. With 3900 seconds and a count of 3, it reads: hint, 1 and
            // the hours label, 5 and the minutes label, a newline, then receiveText, 3, and when.
            timeText = hint + " " + timeTillNextHint + "\n" + receiveText + " " + hintsRVCount + " " + when;
        } else {
            String hint = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.next_hint_will_be_recovered_in);
            String timeTillNextHint = formatDuration(params.recoverOverSec, getGame(),false);
            String receiveText = ((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_hints_unlimited_or_wait);
            timeText = hint + " " + timeTillNextHint + "\n" + receiveText;
        }

        // Positive is kind 1 and negative is kind 0. The neutral watch-video button added next
        // uses the same condition as the two-line message, so it appears only when the message
        // offers it.
        builder.setTitle(title).setMessage(timeText)
                .setPositiveButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.make_unlimited), new RecoveryTimeDialogClickListener(this,1))
                .setNegativeButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.wait), new RecoveryTimeDialogClickListener(this,0));


        //Has video ad
        if(params.isRecoveryAvailableByRV && !params.isNboUser)
            builder.setNeutralButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.watch_video), new RecoveryTimeDialogClickListener(this,2));

        if (game != null)
            game.updatePending(1);

        return builder.create();
    }

    /**
     * Picks the largest unit with a nonzero count and adds the remainder in the next smaller unit,
     * dropping anything smaller. isShort removes the space before each label and uses the short
     * label for the first unit and the middle label for the second. The seconds-only case uses
     * seconds_middle in both modes. Zero and negative values fall through to that seconds case
     * unchanged.
     */
    public static String formatDuration(int recoverOverSec, GameController game, boolean isShort) {

        String secOneChar = isShort ? "" : " ";

        //Days
        int days = recoverOverSec / 86400;
        // For 90061 seconds: days is 1, and 3661 / 3600 gives 1 hour, so the minutes and seconds
        // are dropped.
        if (days>0)
            return days + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.days_short : R.string.days) + " " + ((recoverOverSec - days*86400)/3600) + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.hours_middle : R.string.hours);

        //Hours
        int hours = recoverOverSec / 3600;
        // For 3725 seconds: hours is 1, and (3725 - 3600) / 60 gives 2 minutes; the 5 seconds are
        // dropped.
        if (hours>0)
            return hours + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.hours_short : R.string.hours) + " " + ((recoverOverSec - hours*3600)/60) + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.minutes_middle : R.string.minutes);

        //Minutes
        int minutes = recoverOverSec / 60;
        if (minutes>0)
            return minutes + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.minutes_short : R.string.minutes) + " " + (recoverOverSec - minutes*60) + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.seconds_middle : R.string.seconds);

        //Seconds
        return recoverOverSec + secOneChar + ((GameApplication)game.gameState).stringProvider.getString(isShort ? R.string.seconds_middle : R.string.seconds);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelListener(RecoveryTimeDialog.this,5));
            dialog.setOnDismissListener(new DismissCallback(0));
        }
    }

}
