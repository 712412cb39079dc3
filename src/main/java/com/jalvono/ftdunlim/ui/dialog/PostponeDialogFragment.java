/*
 * Shows a dialog inflated from postpone_dialog with a radio group choosing between two postpone
 * options and six reason checkboxes. onCreateDialog inflates the view and sets the buttons, and
 * then onActivityCreated runs init to bind the widgets and restore the last choices from the
 * static prevLater and prevReasons, which every instance shares. The checkboxes are enabled only
 * while wont_radio is restored as selected, and later selection changes go to the m listener.
 * onResume takes over click handling for the positive button.
 */
package com.jalvono.ftdunlim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import c.l.c.a.C;
import c.l.c.b.a.i;
import c.l.c.b.a.j;
import c.l.c.b.a.l;
import c.l.c.b.a.m;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;

import java.util.ArrayList;
import java.util.List;

public class PostponeDialogFragment extends AppCompatDialogFragment {
    public static final boolean TRACE_EVENTS = false;
    /**
     * Reason codes collected in reason lists and matched against prevReasons in init; each value
     * from 1 to 6 corresponds to one checkbox.
     */
    public static final int PostponeReasonTooHard = 1;
    public static final int PostponeReasonDislikeContent = 2;
    public static final int PostponeReasonLowQuality = 3;
    public static final int PostponeReasonUnclickable = 4;
    public static final int PostponeReasonAlreadyPlayed = 5;
    public static final int PostponeReasonAnother = 6;


    /**
     * Static, so a choice outlives the dialog that made it. Null means nothing has been saved yet
     * and is treated like true, which selects later_radio.
     */
    public static Boolean prevLater = null;
    /**
     * Static list of reason codes from an earlier choice; when it is null the checkboxes keep
     * their layout defaults.
     */
    public static java.util.List<Integer> prevReasons = null;





    public RadioGroup postponeRadioGroup;
    public RadioButton radioButtonPostponeLater, radioButtonPostponeWont;
    public CheckBox checkBoxPostponeRessonTooHard, checkBoxPostponeReasonDislikeContent, checkBoxPostponeReasonLowQuality,
            checkBoxPostponeReasonUnclickable, checkBoxPostponeReasonAlreadyPlayed, checkBoxPostponeReasonAnother;


    /* The host activity can implement this interface to receive event callbacks.
     * The DialogFragment is passed in case the host needs to query it. */
    public interface PostponeDialogListener {
        void onPostponeDialogPositiveClick(PostponeDialogFragment dialog, boolean postponeToEnd, List<Integer> reasonList);
    }

    /**
     * Appends in place and returns the same list, or a new one when null is passed; duplicates are
     * kept. For example, addReason(null, 3) gives [3], and adding 5 to that list gives [3, 5] in
     * the same object.
     */
    public final List<Integer> addReason(List<Integer> _reasonList, int reason) {
        List<Integer> arr = _reasonList;
        if (arr == null)
            arr = new ArrayList<>();

        arr.add(reason);
        return arr;
    }

    public PostponeDialogListener mListener;

    public k game;

    /**
     * Searches view, which is set in onCreateDialog, so this only works after that method has run.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    public final c.l.b.e.b_2 getOnScreenEventListener() {
        if (game != null && game instanceof c.l.b.e.b_2)
            return game;

        return null;
    }



    private void init() {
        postponeRadioGroup = (RadioGroup) findViewById(R.id.postpone_radio_group);

        radioButtonPostponeLater = (RadioButton) findViewById(R.id.later_radio);
        radioButtonPostponeWont = (RadioButton) findViewById(R.id.wont_radio);
        checkBoxPostponeRessonTooHard = (CheckBox) findViewById(R.id.too_hard_check);
        checkBoxPostponeReasonDislikeContent = (CheckBox) findViewById(R.id.dislike_content_check);
        checkBoxPostponeReasonLowQuality = (CheckBox) findViewById(R.id.low_quality_check);
        checkBoxPostponeReasonUnclickable = (CheckBox) findViewById(R.id.unclickable_check);
        checkBoxPostponeReasonAlreadyPlayed = (CheckBox) findViewById(R.id.already_played_check);
        checkBoxPostponeReasonAnother = (CheckBox) findViewById(R.id.another_reason_check);

        // Null or true checks later_radio, and only an explicit false checks wont_radio.
        int selId = (prevLater == null || prevLater) ? radioButtonPostponeLater.getId() : radioButtonPostponeWont.getId();
        postponeRadioGroup.check(selId);

        // Mirrors the radio choice: a saved false enables all six boxes, while null or true
        // disables them.
        boolean enableReasonCheckers = !(prevLater == null || prevLater);
        checkBoxPostponeRessonTooHard.setEnabled(enableReasonCheckers);
        checkBoxPostponeReasonDislikeContent.setEnabled(enableReasonCheckers);
        checkBoxPostponeReasonLowQuality.setEnabled(enableReasonCheckers);
        checkBoxPostponeReasonUnclickable.setEnabled(enableReasonCheckers);
        checkBoxPostponeReasonAlreadyPlayed.setEnabled(enableReasonCheckers);
        checkBoxPostponeReasonAnother.setEnabled(enableReasonCheckers);

        // Each box is checked exactly when its code is in the list, so a saved [2, 6] checks only
        // the dislike-content and another-reason boxes.
        if (prevReasons != null) {
            checkBoxPostponeRessonTooHard.setChecked(prevReasons.contains(PostponeReasonTooHard));
            checkBoxPostponeReasonDislikeContent.setChecked(prevReasons.contains(PostponeReasonDislikeContent));
            checkBoxPostponeReasonLowQuality.setChecked(prevReasons.contains(PostponeReasonLowQuality));
            checkBoxPostponeReasonUnclickable.setChecked(prevReasons.contains(PostponeReasonUnclickable));
            checkBoxPostponeReasonAlreadyPlayed.setChecked(prevReasons.contains(PostponeReasonAlreadyPlayed));
            checkBoxPostponeReasonAnother.setChecked(prevReasons.contains(PostponeReasonAnother));
        }

        // Attached after the initial check so that restoring the selection does not fire the
        // listener.
        postponeRadioGroup.setOnCheckedChangeListener(new m(this));
    }


    /**
     * Caches the game on first success; a missing context or any exception from the lookup leaves
     * it null.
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

    public Dialog dialog;
    public View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before the superclass call and needs view, which onCreateDialog has already
        // inflated by this point.
        init();

        super.onActivityCreated(savedInstanceState);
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
        view = getActivity().getLayoutInflater().inflate(R.layout.postpone_dialog, null);
        // The positive listener j is registered here, but onResume replaces the button's click
        // handling.
        builder .setView(view)
                .setTitle(((t)getGame().l).a(R.string.postpone_this_level))
                .setPositiveButton(((t)getGame().l).a(R.string.postpone), new j(this))
                .setNegativeButton(((t)getGame().l).a(R.string.cancel) , new i(this));
        // Create the AlertDialog object and return it
        dialog = (Dialog) builder.create();

        // The appearance event goes out while the dialog is being built, before it is shown.
        if (getOnScreenEventListener() != null) {
            ((k) getOnScreenEventListener()).a(c.l.b.e.b_2.a_2.DIALOG_APPEARED);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            // If the context is not a PostponeDialogListener, this cast throws first and game
            // stays null; getGame tries the lookup again later.
            mListener = (PostponeDialogListener) context;

            C gameExCtx = (C) context;
            game = (k) gameExCtx.getGame();
        } catch (ClassCastException e) {
            // Hosts without the listener are tolerated
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            // A touch outside the dialog does not close it, and a cancel is routed to c.l.c.b.a.k.
            d.setCanceledOnTouchOutside(false);
            d.setOnCancelListener(new c.l.c.b.a.k(this));

            // Setting the button's own click listener means a positive click no longer dismisses
            // the dialog by itself; l receives d along with the fragment.
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new l(this, d));
        }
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
    public void onStop() {
        super.onStop();
    }

}
