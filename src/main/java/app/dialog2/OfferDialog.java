/*
 * Shows a how-to-play dialog configured by the offerInteractive and old arguments. onCreateDialog
 * picks the layout and buttons from those flags and stores them in options, which
 * OfferDialogClickListener later reads. It also calls updatePending(1), which the click listener
 * balances with updatePending(2). onResume makes the dialog ignore outside touches and wires its
 * cancel and dismiss handlers.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import ads.manager.DialogCancelListener;

import payloads.OfferInfo;

import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.GameApplication;

public class OfferDialog extends AppCompatDialogFragment {

    public GameController game;
    public DialogHost listener;
    public View view;
    public AlertDialog dialog;
    public OfferInfo options;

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

        // A host that is not a DialogHost leaves listener null and game unset. getGame() retries
        // later, and the click handlers check listener first.
        try {
            listener = (DialogHost) context;
            game = (GameController) ((DataProvider)context).getData();
        } catch (ClassCastException e) {}
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments must be non-null; a missing key reads as false, which gives the plain
        // layout and the non-old buttons.
        options = new OfferInfo(getArguments().getBoolean("offerInteractive"), getArguments().getBoolean("old"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflate dialog view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (options.offerInteractive) {
            view = inflater.inflate(R.layout.dialog_how_to_play_interactive, null);
        }else{
            // If the plain layout fails to inflate, the exception is swallowed and the interactive
            // layout is used instead, so view ends up set on either path.
            try {
                view = inflater.inflate(R.layout.dialog_how_to_play, null);
            }catch(Exception ex){}
            if (view == null){
                view = inflater.inflate(R.layout.dialog_how_to_play_interactive, null);
            }
        }
        // With old set, the second info text is replaced, the positive button shows tutorial_later
        // instead of the got-it text, and a neutral button to the tutorial is added.
        if (options.old){
            try {
                TextView info2 = (TextView) view.findViewById(R.id.dialog_offer_info_text_view2);
                info2.setText(R.string.how_to_play_info_old);
            }catch (Exception e){}
        }
        // Kind 0 on the positive button returns to the game; kind 1 on the neutral button goes to
        // the tutorial.
        builder.setView(view)
                .setTitle(((GameApplication) getGame().gameState).stringProvider.getString(R.string.how_to_play))
                .setPositiveButton((!options.old ? ((GameApplication) getGame().gameState).stringProvider.getString(R.string.how_to_play_got_it) : ((GameApplication) getGame().gameState).stringProvider.getString(R.string.tutorial_later)), new OfferDialogClickListener(this,0));

        if (options.old)
            builder.setNeutralButton(((GameApplication) getGame().gameState).stringProvider.getString(R.string.tutorial_go_to_tutorial), new OfferDialogClickListener(this,1));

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
            // Outside taps no longer close the dialog, so it ends only through a button, back, or
            // a programmatic dismissal.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogCancelListener(OfferDialog.this,6));
            dialog.setOnDismissListener(new DismissCallback(1));
        }
    }
}
