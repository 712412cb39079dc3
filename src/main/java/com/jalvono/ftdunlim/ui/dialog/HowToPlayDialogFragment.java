package com.jalvono.ftdunlim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import c.l.c.a.C;
import c.l.c.b.a.f_2;
import c.l.c.b.a.g_2;
import c.l.c.b.a.h_2;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HowToPlayDialogFragment#create} factory method to
 * create an instance of this fragment.
 */
public class HowToPlayDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;

    public k game;

    /**
     * Looks up ids in the inflated layout, so it can only be used after onCreateDialog has set
     * view.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    public final c.l.b.e.b_2 getOnScreenEventListener() {
        if (game != null && game instanceof c.l.b.e.b_2)
            return game;

        return null;
    }

    /**
     * This dialog takes no parameters; the arguments Bundle stays empty.
     */
    public static DialogFragment create() {
        HowToPlayDialogFragment fragment = new HowToPlayDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    public HowToPlayDialogFragment() {
        // Required empty public constructor
    }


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

    public Dialog dialog;
    public View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unlike the recovery dialogs, a host that does not implement C is tolerated here and game
        // stays null until getGame retries.
        try {
            C gameExCtx = (C) context;
            game =(k) gameExCtx.getGame();

        } catch (ClassCastException e) {

        }
    }

    /**
     * Override to build your own custom Dialog container.  This is typically
     * used to show an AlertDialog instead of a generic Dialog; when doing so,
     * {@link #onCreateView} does not need
     * to be implemented since the AlertDialog takes care of its own content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog hosts it; the reference is kept for
        // findViewById.
        view = getActivity().getLayoutInflater().inflate(R.layout.how_to_play_layout, null);
        builder.setView(view)
                .setTitle(((t)getGame().l).a(R.string.how_to_play))
                .setPositiveButton(((t)getGame().l).a(R.string.ok), new f_2(this));

        // Create the AlertDialog object and return it
        dialog = (Dialog) builder.create();

        // DIALOG_APPEARED is sent only when the game implements c.l.b.e.b_2.
        if (getOnScreenEventListener() != null) {
            ((k) getOnScreenEventListener()).a(c.l.b.e.b_2.a_2.DIALOG_APPEARED);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Outside-touch cancelling is left at its default here, so such a tap runs the g_2 cancel
        // listener as well as the dismiss listener.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            d.setOnCancelListener(new g_2(this));
            d.setOnDismissListener(new h_2(this));
        }
    }


}
