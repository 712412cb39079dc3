/*
 * Shows a postpone-level dialog whose radio group picks between two modes and whose six checkboxes
 * become editable only in the second mode. onAttach takes the host as a DialogHost and the game
 * from the DataProvider context, and getGame retries that game lookup later. onCreateDialog
 * inflates the layout into the view field, and onActivityCreated then reads that field to bind the
 * controls, so onCreateDialog must run first. The controls start from the static sLater and
 * sReasons, which every instance shares. Creating the dialog calls updatePending(1) on the game.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import ads.manager.ClickHandler;

import app.dialog.EmptyDialogClickListener;

import com.jalvono.ftdunlim.DialogClickHandler;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.GameApplication;

import ads.manager.DialogCancelListener;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends AppCompatDialogFragment {

    public AlertDialog dialog;
    public View view;
    public GameController game;
    public DialogHost listener;
    public RadioGroup modeGroup;
    public RadioButton laterButton, wontPlayButton;
    public CheckBox option1, option2, option3, option4, option5, option6;
    /**
     * Static, so the chosen option numbers outlive any one dialog instance; addItem shows how
     * entries are appended.
     */
    public static List<Integer> sReasons;

    public final GameController getGame() {
        if (game == null) {
            Context ctx = getContext();
            if (ctx != null) {
                try {
                    // Any failure, including a context that is not a DataProvider, is swallowed
                    // and leaves game null, so callers can get null back.
                    game = (GameController) ((DataProvider)ctx).getData();
                } catch (Exception ex) {}
            }
        }
        return game;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // If the DialogHost cast fails, game is not read here either, and getGame fetches it on
        // demand.
        try {
            listener = (DialogHost) context;
            game = (GameController) ((DataProvider)context).getData();
        } catch (ClassCastException e) {}
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflate dialog view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_postpone, null);

        builder.setView(view)
                .setTitle(((GameApplication) getGame().gameState).stringProvider.getString(R.string.postpone_this_level))
                .setPositiveButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.postpone), new EmptyDialogClickListener(3))
                .setNegativeButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.cancel), new DialogClickHandler(this,3));

        dialog = builder.create();
        if (game != null)
            game.updatePending(1);
        return dialog;
    }

    @Override
    public final void onResume() {
        super.onResume();

        final AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelListener(FilterDialog.this,7));
            // Setting a click listener on the button itself replaces the AlertDialog handler, so
            // pressing it no longer dismisses the dialog or reaches the EmptyDialogClickListener
            // given to the builder; ClickHandler decides what happens instead.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickHandler(5,this,dialog));
        }
    }

    /**
     * Static and nullable, so it keeps its value across dialog instances, and null is handled as
     * its own case in onActivityCreated.
     */
    public static Boolean sLater;


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        modeGroup = (RadioGroup) view.findViewById(R.id.rGroupMode);
        laterButton = (RadioButton) view.findViewById(R.id.filter_on);
        wontPlayButton = (RadioButton) view.findViewById(R.id.filter_off);
        option1 = (CheckBox) view.findViewById(R.id.checkboxTrain);
        option2 = (CheckBox) view.findViewById(R.id.checkboxEnduro);
        option3 = (CheckBox) view.findViewById(R.id.checkboxFour);
        option4 = (CheckBox) view.findViewById(R.id.checkboxSix);
        option5 = (CheckBox) view.findViewById(R.id.checkboxDuel);
        option6 = (CheckBox) view.findViewById(R.id.checkboxTen);

        // A null sLater is treated as later. The checkboxes are enabled only when sLater is
        // explicitly false.
        int checkedButtonId = (sLater == null || sLater ? laterButton : wontPlayButton).getId();
        modeGroup.check(checkedButtonId);

        boolean enabled = sLater != null && !sLater;
        option1.setEnabled(enabled);
        option2.setEnabled(enabled);
        option3.setEnabled(enabled);
        option4.setEnabled(enabled);
        option5.setEnabled(enabled);
        option6.setEnabled(enabled);

        // sReasons holds option numbers 1 to 6, one per checkbox. When it is null, all boxes stay
        // unchecked.
        if (sReasons != null) {
            option1.setChecked(sReasons.contains(1));
            option2.setChecked(sReasons.contains(2));
            option3.setChecked(sReasons.contains(3));
            option4.setChecked(sReasons.contains(4));
            option5.setChecked(sReasons.contains(5));
            option6.setChecked(sReasons.contains(6));
        }
        // Installed after the initial check call, so that restoring the saved mode does not fire
        // CheckedChangeHandler.
        modeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this,1));

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Creates a list when l is null, so callers must keep the returned reference: addItem(f, null,
     * 3) returns a new list [3], and a second call with that list and 5 gives [3, 5]. A duplicate
     * number is appended again.
     */
    public static List addItem(FilterDialog f,List l, int idx){
        if (l == null) l = new ArrayList<>();
        l.add(idx);
        return l;
    }
}
