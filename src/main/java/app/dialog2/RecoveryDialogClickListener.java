/*
 * Handles the three buttons of RecoveryDialog by kind: 0 waits, 1 opens SettingsActivity, and any
 * other value tries a video. Every path dismisses the owner and calls updatePending(2) on its
 * game. Then, only when the owner's callback is set, it casts the callback to MainActivity, acts,
 * and sends a stat_user_behaviour event under skipRecoveryDialogPress.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvono.ftdunlim.EventParams;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.SettingsActivity;
import com.jalvono.ftdunlim.template.Listener;

import java.util.HashMap;
import java.util.HashSet;

public final class RecoveryDialogClickListener implements DialogInterface.OnClickListener {
    public final RecoveryDialog owner;
    public final int kind;

    public RecoveryDialogClickListener(RecoveryDialog recoveryDialog, int kind) {
        this.kind = kind;
        owner = recoveryDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecoveryDialog f;
        switch (kind) {
            case 0:
                //Wait PRESSED
                f = this.owner;
                f.dismiss();

                // game may be null if the owner never resolved it, and the counter update is then
                // skipped.
                if (f.game != null)
                    f.game.updatePending(2);

                Listener ml = f.callback;
                if (ml != null)
                    ((MainActivity) ml).sendSimpleEvent("stat_user_behaviour",
                            "skipRecoveryDialogPress",
                            "press",
                            "wait");
                return;


            case 1:
                //PURCHASE PRESSED
                f = this.owner;
                f.dismiss();

                if (f.game != null)
                    f.game.updatePending(2);

                ml = f.callback;
                if (ml != null) {
                    MainActivity mainActivity = (MainActivity) ml;
                    // If starting the activity throws, the error is ignored and the purchase event
                    // is still sent.
                    Intent settingsIntent = new Intent(mainActivity, SettingsActivity.class);
                    try {
                        mainActivity.startActivity(settingsIntent);
                    }catch (Exception ex){}

                    mainActivity.sendSimpleEvent("stat_user_behaviour",
                            "skipRecoveryDialogPress",
                            "press",
                            "purchase");
                }
                return;


            default:
                //VIDEO PRESSED
                f = this.owner;
                f.dismiss();

                if (f.game != null)
                    f.game.updatePending(2);

                ml = f.callback;
                if (ml != null) {
                    MainActivity m = (MainActivity) ml;
                    // Connectivity is read once, so the same value picks the branch and is logged.
                    boolean isOnline = m.isConnected();
                    if (isOnline){
                        // dismissCrossView starts the one rewarded video; request code 1: skips.
                        ((GameController) m.getData()).dismissCrossView(1);
                    } else {
                        // Offline, no video is requested and the user only gets the no-connection
                        // message.
                        m.getApp().gameState.sendMessage(m.getApp().gameState.stringProvider.getString(R.string.no_internet_connection));
                    }
                    HashMap videoPressParams = EventParams.of("press", "video");
                    // Adds the connectivity flag as the string true or false to the parameters
                    // built for this press.
                    videoPressParams.put("pressVideoIsOnline", ""+isOnline);
                    m.sendNestedEvent("stat_user_behaviour",videoPressParams,"skipRecoveryDialogPress");
                }
        }
    }
}
