/*
 * Shows an alert saying hints are used up and when the next one returns, with buttons to make them
 * unlimited or to wait, plus a watch-video button when the passed flags allow it. create packs a
 * b_2 into the argument bundle and onCreateDialog unpacks it through loadParams, so the values
 * come back when the framework re-creates the fragment. The game object comes from the host
 * context in onAttach, or lazily through getGame, and supplies the displayed strings and the
 * recovery count. secToHumanTime is a static helper that SkipRecoveryDialogFragment also calls.
 */
package com.jalvono.ftdunlim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import c.l.c.a.C;
import c.l.c.a.D;
import c.l.c.a.a.b_2;
import c.l.c.b.a.a_2;
import c.l.c.b.a.c_2;
import c.l.c.b.a.d_2;
import c.l.c.b.a.e_2;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HintRecoveryDialogFragment#create} factory method to
 * create an instance of this fragment.
 */
public class HintRecoveryDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;


    /**
     * Filled from the arguments at the start of onCreateDialog and null before that.
     */
    public b_2 params;

    public D mListener;

    public k game;

    /**
     * Returns game only when it also implements c.l.b.e.b_2, otherwise null, so callers can test
     * for null instead of risking a failed cast.
     */
    public final c.l.b.e.b_2 getOnScreenEventListener() {
        if (game != null && game instanceof c.l.b.e.b_2)
            return game;

        return null;
    }


    public static String secToHumanTime(int sec, k game) {
       return secToHumanTime(sec, game, false);
    }
    /**
     * Prints at most the two largest units and drops the rest by integer division: 90061 gives 1
     * day 1 hour (the 61 seconds are lost), 3725 gives 1 hour 2 minutes, and 125 gives 2 minutes 5
     * seconds. With isShort the number and its unit are joined without a space and the short or
     * middle resources are used, but the two units are still separated by a space.
     */
    public static String secToHumanTime(int sec, k game, boolean isShort) {
        String delim = isShort ? "" : " ";
        int days = (int)(sec / 86400);
        if (days > 0) {
            int hours = (int) ((sec - 86400 * days) / 3600);
            return (days + delim + ((t) game.l).a(isShort ? R.string.days_short : R.string.days) + " " + hours + delim + ((t) game.l).a(isShort ? R.string.hours_middle : R.string.hours));
        }

        int hours = (int)(sec / 3600);
        if (hours > 0) {
            int minutes = (int)((sec - 3600 * hours) / 60);
            return (hours + delim + ((t)game.l).a(isShort ? R.string.hours_short : R.string.hours) + " " + minutes + delim + ((t)game.l).a(isShort ? R.string.minutes_middle : R.string.minutes));
        }

        int minutes = (int)(sec / 60);
        if (minutes > 0) {
            int _sec = sec - minutes * 60;
            return (minutes + delim + ((t)game.l).a(isShort ? R.string.minutes_short : R.string.minutes) + " " + _sec + delim + ((t)game.l).a(isShort ? R.string.seconds_middle : R.string.seconds));
        }

        // Reached for 0 to 59 and for any negative value, because truncating division never yields
        // a positive larger unit, so -30 prints as -30 seconds; the short form uses seconds_middle
        // here as well.
        return (sec + delim + ((t)game.l).a( isShort ? R.string.seconds_middle : R.string.seconds));
    }

    /**
     * The bundle keys written here must match the ones loadParams reads, so renaming one means
     * renaming both.
     */
    public static DialogFragment create(b_2 params) {
        HintRecoveryDialogFragment fragment = new HintRecoveryDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRecoveryAvailableByRV", params.a);
        args.putInt("recoverOverSec", params.b);
        args.putBoolean("isNboUser", params.c);
        fragment.setArguments(args);
        return fragment;
    }

    public HintRecoveryDialogFragment() {
        // Required empty public constructor
    }

    private void init() {

    }

    /**
     * Caches the game on first success; a missing context or any exception from the cast or lookup
     * leaves it null.
     */
    public k getGame() {
        if (game == null) {
            Context context = getContext();
            if (context != null) {
                try {
                    C gameExCtx = (C) context;
                    game =(k) gameExCtx.getGame();

                } catch (Exception e) {
                }
            }
        }
        return game;
    }

    /**
     * Rebuilds a b_2 in the same a, b, c order that create wrote, and expects the arguments to
     * have been set by create.
     */
    public b_2 loadParams() {
        return new b_2(getArguments().getBoolean("isRecoveryAvailableByRV")
                , getArguments().getInt("recoverOverSec")
                , getArguments().getBoolean("isNboUser") );
    }

    /**
     * Override to build your own custom Dialog container.  This is typically
     * used to show an AlertDialog instead of a generic Dialog; when doing so,
     * {@link #onCreateView} does not need
     * to be implemented since the AlertDialog takes care of its own content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        params = loadParams();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        k game = getGame();
        // Once the count from getHintsRecoveryCountByRewardedVideo reaches game.C(), the message
        // shows the all string instead of the number. game must be non-null here because it is
        // dereferenced directly.
        boolean isOverSkip = game.v().getHintsRecoveryCountByRewardedVideo() >= game.C();
        String title = ((t)getGame().l).a(R.string.hints_over);
        // The longer text, which names the video option and the count, is used only when a is true
        // and c is false; the same test adds the neutral button below. Both texts begin with the
        // time left, for example "1 hours 2 minutes" when params.b is 3725.
        String message = (params.a && !params.c) ?
                (((t)getGame().l).a(R.string.next_hint_will_be_recovered_in) + " " + secToHumanTime(params.b, getGame()) + "\n" +
                        ((t) getGame().l).a(R.string.make_hints_unlimited_or_watch_video_and_recover) + " " + (isOverSkip ?
                            ((t)getGame().l).a(R.string.all) : getGame().v().getHintsRecoveryCountByRewardedVideo()) + " " + ((t)getGame().l).a(R.string.n_hints_or_wait))
                : (((t)getGame().l).a(R.string.next_hint_will_be_recovered_in) + " " + secToHumanTime(params.b, getGame()) + "\n" +
                ((t) getGame().l).a(R.string.make_hints_unlimited_or_wait));
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(((t)getGame().l).a(R.string.make_unlimited), new c.l.c.b.a.b_2(this))
                .setNegativeButton(((t)getGame().l).a(R.string.wait), new a_2(this));

        if (params.a && !params.c ) {
            builder.setNeutralButton(((t)getGame().l).a(R.string.watch_video), new c_2(this));
        }

        // Create the AlertDialog object and return it
        if (getOnScreenEventListener() != null) {
            ((k) getOnScreenEventListener()).a(c.l.b.e.b_2.a_2.DIALOG_APPEARED);
        }
        // The DIALOG_APPEARED event has already gone out by now, while the dialog was still being
        // built and before it is shown.
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // mListener is cast first, so a host without D fails before game is set; either failed
            // cast is rethrown with the context in the message.
            mListener = (D) context;
            C gameExCtx = (C) context;
            game =(k) gameExCtx.getGame();

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IGameable");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are installed here, after the dialog exists, and each resume replaces the
        // previous ones. A touch outside the dialog does not cancel it.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            d.setCanceledOnTouchOutside(false);
            d.setOnCancelListener(new d_2(this));
            d.setOnDismissListener(new e_2(this));
        }
    }



    @Override
    public void onStop() {
        super.onStop();
    }

}
