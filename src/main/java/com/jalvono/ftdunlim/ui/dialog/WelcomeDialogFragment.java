/*
 * Shows the welcome dialog, whose buttons depend on the isNboUser flag, and reports the choice
 * through callback objects built with this fragment. create puts the two parameter fields into the
 * arguments, and onCreateDialog reads them back through loadParams before inflating the layout.
 * Button titles come from the game's l field, so getGame must resolve by then.
 */
package com.jalvono.ftdunlim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import c.l.c.a.C;
import c.l.c.a.a.g_2;
import c.l.c.b.a.B;
import c.l.c.b.a.D;
import c.l.c.b.a.E;
import c.l.c.b.a.F;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

public class WelcomeDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;

    public Listener mListener;
    public Dialog dialog;
    public g_2 params;
    public k game;
    public View view;


    /**
     * Field a is stored as byPlayButton and b as isNboUser, the same keys loadParams reads.
     */
    public static DialogFragment create(g_2 params) {
        WelcomeDialogFragment welcomeDialogFragment = new WelcomeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("byPlayButton", params.a);
        bundle.putBoolean("isNboUser", params.b);
        welcomeDialogFragment.setArguments(bundle);

        return welcomeDialogFragment;
    }


    private View findViewById(int id) {
        return view.findViewById(id);
    }


    public g_2 loadParams() {
        boolean isNboUser = getArguments().getBoolean("isNboUser", false);
        // No default is given here, but Bundle.getBoolean still returns false for a missing key,
        // so both flags default to false.
        boolean byPlayButton = getArguments().getBoolean("byPlayButton");
        return new g_2(byPlayButton, isNboUser);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the activity is not a Listener, the cast throws before game is set, leaving
            // getGame to fetch it lazily.
            mListener = (Listener) activity;
            game = (k) ((C) activity).getGame();
        } catch (ClassCastException e) {
            // ignored if the activity doesn't implement the interface
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        params = loadParams();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        view = getActivity().getLayoutInflater().inflate(R.layout.welcome_dialog_layout, null);

        // For an isNboUser the information text is swapped for its variant and only an OK button
        // is offered; everyone else gets accept and play, or reject. A missing textCollectInfo
        // view is skipped, so the dialog still builds.
        if (params.b) {
            try {
                ((TextView) view.findViewById(R.id.textCollectInfo)).setText(R.string.collected_information_nbo);
            } catch (Exception e) {
                // skip if the view is missing
            }

            builder.setView(view)
                    .setTitle(((t) getGame().l).a(Integer.valueOf(R.string.hello_and_welcome)))
                    .setPositiveButton(((t) getGame().l).a(Integer.valueOf(R.string.ok)), new B(this));
        } else {
            builder.setView(view)
                    .setTitle(((t) getGame().l).a(Integer.valueOf(R.string.hello_and_welcome)))
                    .setPositiveButton(((t) getGame().l).a(Integer.valueOf(R.string.accept_and_play)), new D(this))
                    .setNegativeButton(((t) getGame().l).a(Integer.valueOf(R.string.reject)), new c.l.c.b.a.C(this));

        }

        // Create the AlertDialog object and return it
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the unable-to-start dialog, touching outside is left at its default; only the
        // cancel and dismiss listeners are set, again on every resume.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            d.setOnCancelListener(new E(this));
            d.setOnDismissListener(new F(this));
        }
    }

    /**
     * Returns the cached game, or tries the current context once more while swallowing any
     * failure; the result can still be null.
     */
    public k getGame() {
        if (game == null) {
            Context activity = getContext();

            if (activity != null) {
                try {
                    game = (k) ((C) activity).getGame();
                } catch (Exception e) {
                }
            }
        }
        return game;
    }

    /**
     * The positive callback receives the byPlayButton flag given at creation.
     */
    public interface Listener {
        void onWelcomeDialogPositiveClick(boolean byPlayButton);

        void onWelcomeDialogNegativeClick();
    }

}
