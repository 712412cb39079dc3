/*
 * Shows an alert dialog explaining why a game cannot start, with its buttons chosen by the two
 * flags in its parameter object. create copies the parameter fields into the fragment arguments.
 * onCreateDialog rebuilds them with loadParams, inflates the layout and wires the buttons. init,
 * run from onActivityCreated, then fills the reason and noInet texts from that inflated view. The
 * attaching activity is cast to Listener and to C to obtain the game object, whose l field
 * supplies every button label.
 */
package com.jalvono.ftdunlim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import c.l.c.a.C;
import c.l.c.a.a.f_2;
import c.l.c.b.a.A;
import c.l.c.b.a.s;
import c.l.c.b.a.u;
import c.l.c.b.a.v;
import c.l.c.b.a.w;
import c.l.c.b.a.x;
import c.l.c.b.a.y;
import c.l.c.b.a.z;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

public class UnableToStartDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;

    /**
     * Set in onAttach only when the activity implements Listener; it stays null otherwise.
     */
    public Listener mListener;
    public Dialog dialog;
    public f_2 params;
    /**
     * Game object taken from the activity; getGame fills it lazily when onAttach could not.
     */
    public k game;
    /**
     * Layout inflated in onCreateDialog; findViewById and init read from it, so they depend on
     * onCreateDialog having run first.
     */
    public View view;


    public TextView unableReasonText;
    public TextView unableNoInetText;


    public interface Listener {
        void onUnableToStartDialogPositiveClick(UnableToStartDialogFragment dialog, Action button);

        void onUnableToStartDialogNegativeClick(UnableToStartDialogFragment dialog);

        enum Action {
            MORE_APPS,
            REPLAY,
            TRY_AGAIN,
        }

    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }


    private void init() {
        unableReasonText = (TextView) findViewById(R.id.unable_to_start_reason_text);
        unableNoInetText = (TextView) findViewById(R.id.unable_to_start_no_inet_text);

        unableReasonText.setText(params.b);

        // A null noInet value removes the text view from its parent, so it leaves no gap rather
        // than just being hidden; otherwise it is made visible and filled.
        if (params.c == null) {
            ((ViewGroup) unableNoInetText.getParent()).removeView(unableNoInetText);
        } else {
            unableNoInetText.setVisibility(View.VISIBLE);
            unableNoInetText.setText(params.c);
        }

    }


    /**
     * Stores each parameter field under its own argument key so loadParams can rebuild the same
     * object after the fragment is recreated: a as title, b as reason, c as noInet, and d and e as
     * the two flags.
     */
    public static DialogFragment create(f_2 params) {
        UnableToStartDialogFragment unableToStartDialogFragment = new UnableToStartDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", params.a);
        bundle.putString("reason", params.b);
        bundle.putString("noInet", params.c);
        bundle.putBoolean("isAllDone", params.d);
        bundle.putBoolean("isNboUser", params.e);

        unableToStartDialogFragment.setArguments(bundle);

        return unableToStartDialogFragment;
    }


    /**
     * A missing flag reads as false and a missing noInet as null; getArguments must be non-null,
     * which holds for instances made by create.
     */
    public f_2 loadParams() {
        String title = getArguments().getString("title");
        String reason = getArguments().getString("reason");
        String noInet = getArguments().getString("noInet", null);

        boolean allDone = getArguments().getBoolean("isAllDone", false);
        boolean isNboUser = getArguments().getBoolean("isNboUser", false);

        return new f_2(title, reason, noInet, allDone, isNboUser);
    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        // init runs before super and uses view, which the dialog fragment lifecycle has already
        // filled through onCreateDialog by this point.
        init();
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Both casts share one try, so if the activity is not a Listener the game is not set
            // here either, and getGame fetches it later.
            mListener = (Listener) activity;
            game = (k) ((C) activity).getGame();

        } catch (ClassCastException e) {
            // ignored if the activity doesn't implement the interface
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        params = loadParams();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        view = getActivity().getLayoutInflater().inflate(R.layout.unable_to_start_dialog, null);

        builder.setView(view)
                .setTitle(params.a);

        // With d set and e clear the buttons are more apps, replay and exit; with d and e both set
        // they are replay and exit; with d clear they are try again and exit. Each label is
        // fetched through the game, so getGame must resolve here.
        if (params.d) {
            if (!params.e) {
                builder.setPositiveButton(((t) getGame().l).a(Integer.valueOf(R.string.more_apps)), new u(this))
                        .setNeutralButton(((t) getGame().l).a(Integer.valueOf(R.string.replay)), new c.l.c.b.a.t(this))
                        .setNegativeButton(((t) getGame().l).a(Integer.valueOf(R.string.exit)), new s(this));
            } else {
                builder.setPositiveButton(((t) getGame().l).a(Integer.valueOf(R.string.replay)), new w(this))
                        .setNegativeButton(((t) getGame().l).a(Integer.valueOf(R.string.exit)), new v(this));
            }
        } else {
            builder.setPositiveButton(((t) getGame().l).a(Integer.valueOf(R.string.try_again)), new y(this))
                    .setNegativeButton(((t) getGame().l).a(Integer.valueOf(R.string.exit)), new x(this));
        }

        // Create the AlertDialog object and return it
        dialog = builder.create();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Touching outside does not close the dialog. The cancel and dismiss listeners are
            // installed again on every resume, replacing earlier ones, and getDialog is null when
            // the fragment is not shown as a dialog.
            d.setCanceledOnTouchOutside(false);
            d.setOnCancelListener(new z(this));
            d.setOnDismissListener(new A(this));
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns the cached game, or tries the current context once more while swallowing any
     * failure, so the result can still be null.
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
}
