/*
 * Shows the skip counterpart of HintRecoveryDialogFragment: an alert saying skips are used up and
 * when the next one returns, with buttons to make them unlimited or to wait, plus watch-video when
 * the flags allow it. Parameters travel as an e_2 through the argument bundle, written by create
 * and read back by loadParams in onCreateDialog. The game comes from the host context and supplies
 * the strings and the skip recovery count, and HintRecoveryDialogFragment.secToHumanTime formats
 * the time left.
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
import c.l.c.a.H;
import c.l.c.a.a.e_2;
import c.l.c.b.a.n;
import c.l.c.b.a.o;
import c.l.c.b.a.p;
import c.l.c.b.a.q;
import c.l.c.b.a.r;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SkipRecoveryDialogFragment#create} factory method to
 * create an instance of this fragment.
 */
public class SkipRecoveryDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;


    /**
     * Filled from the arguments at the start of onCreateDialog.
     */
    public e_2 params;

    public H mListener;

    public k game;

    /**
     * Returns game only when it implements c.l.b.e.b_2, otherwise null.
     */
    public final c.l.b.e.b_2 getOnScreenEventListener() {
        if (game != null && game instanceof c.l.b.e.b_2)
            return game;

        return null;
    }


    /**
     * Uses the same keys as the hint dialog, and loadParams must read these keys back in the a, b,
     * c order.
     */
    public static DialogFragment create(e_2 params) {
        SkipRecoveryDialogFragment fragment = new SkipRecoveryDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRecoveryAvailableByRV", params.a);
        args.putInt("recoverOverSec", params.b);
        args.putBoolean("isNboUser", params.c);
        fragment.setArguments(args);
        return fragment;
    }

    public SkipRecoveryDialogFragment() {
        // Required empty public constructor
    }

    private void init() {

    }

    /**
     * Caches the game on first success; a missing context or any exception leaves it null.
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

    public e_2 loadParams() {
        return new e_2(getArguments().getBoolean("isRecoveryAvailableByRV")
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
        // Reloaded on each build, so a re-created fragment shows the same values.
        params = loadParams();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        k game = getGame();
        // Once the count from getSkipsRecoveryCountByRewardedVideo reaches game.D(), the message
        // shows the all string instead of the number.
        boolean isOverSkip = game.v().getSkipsRecoveryCountByRewardedVideo() >= game.D();
        String title = ((t)getGame().l).a(R.string.skips_over);
        // The video text appears only when a is true and c is false, and the same test adds the
        // neutral button below. For params.b = 125 the time reads as 2 minutes 5 seconds.
        String message = (params.a && !params.c) ?
                (((t)getGame().l).a(R.string.next_skip_will_be_recovered_in) + " " + HintRecoveryDialogFragment.secToHumanTime(params.b, getGame()) + "\n" +
                        ((t) getGame().l).a(R.string.make_skips_unlimited_or_watch_video_and_recover) + " " + (isOverSkip ?
                            ((t)getGame().l).a(R.string.all) : getGame().v().getSkipsRecoveryCountByRewardedVideo()) + " " + ((t)getGame().l).a(R.string.n_skips_or_wait))
                : (((t)getGame().l).a(R.string.next_skip_will_be_recovered_in) + " " + HintRecoveryDialogFragment.secToHumanTime(params.b, getGame()) + "\n" +
                ((t) getGame().l).a(R.string.make_skips_unlimited_or_wait));
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(((t)getGame().l).a(R.string.make_unlimited), new o(this))
                .setNegativeButton(((t)getGame().l).a(R.string.wait), new n(this));

        if (params.a && !params.c ) {
            builder.setNeutralButton(((t)getGame().l).a(R.string.watch_video), new p(this));
        }

        // Create the AlertDialog object and return it
        if (getOnScreenEventListener() != null) {
            ((k) getOnScreenEventListener()).a(c.l.b.e.b_2.a_2.DIALOG_APPEARED);
        }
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
            // mListener is cast first; if the host lacks H or C, the exception is rethrown with
            // the context in its message.
            mListener = (H) context;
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

        // The listeners are attached once the dialog exists, and each resume replaces the previous
        // ones; a touch outside does not cancel the dialog.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            d.setCanceledOnTouchOutside(false);
            d.setOnCancelListener(new q(this));
            d.setOnDismissListener(new r(this));
        }
    }



    @Override
    public void onStop() {
        super.onStop();
    }

}
