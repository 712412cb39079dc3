/*
 * Handles the buttons of OfferDialog, chosen by kind: 0 closes the dialog and reports to the host,
 * and any other value sends the user toward the tutorial. Both paths dismiss the dialog first and
 * call updatePending(2) on the game before notifying the host.
 */
package app.dialog2;

import android.content.DialogInterface;

import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import prefs.PrefsStore;

public final class OfferDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final OfferDialog dialog;

    public OfferDialogClickListener(OfferDialog offerDialog, int kind) {
        this.kind = kind;
        dialog = offerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OfferDialog f;
        switch (kind) {
            case 0:
                //Later pressed, go back to game
                f = this.dialog;
                f.dismiss();

                if (f.game != null) f.game.updatePending(2);

                DialogHost l = f.listener;
                if (l != null) try {
                    // options is set in onCreateDialog, so it reflects the flags the dialog was
                    // built with; exceptions from the MainActivity cast or the callback are
                    // ignored.
                    boolean old = f.options.old;
                    ((MainActivity)l).onHowToPlayClosed(old, false);
                } catch (Exception ex) {}

                return;

            default:
                //Go to Tuts
                f = this.dialog;
                f.dismiss();

                if (f.game != null) f.game.updatePending(2);

                l = f.listener;
                if (l != null) {
                    MainActivity ml = (MainActivity) l;
                    GameFragment gf = ml.findGameFragment();
                    if (gf != null) {
                        // The game fragment is moved to state 6 and the event is sent only when a
                        // fragment is found; the preference write below runs regardless.
                        gf.setState(6);
                        try {
                            ((MainActivity) (FTDLikeMainActivity) gf.getActivity()).sendSimpleEvent("stat_game_behaviour", "tutorialCall", "offerInteractive", "view_tutor");
                        }catch(Exception ex){}
                    }
                    try {
                        PrefsStore prefs = (PrefsStore) ml.getApp().gameState.prefProvider;
                        // The flag is set and committed only on this path, not on the kind 0 path.
                        prefs.putBoolean("how_to_play_shown", true);
                        prefs.commit();
                    }catch(Exception ex){}
                }
        }
    }
}
