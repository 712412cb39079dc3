package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvono.ftdunlim.EventParams;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.SettingsActivity;
import com.jalvono.ftdunlim.template.Observer;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Buttons of the hint recovery dialog, the twin of RecoveryDialogClickListener: kind 0 waits, 1
 * opens settings for purchase, and any other value tries the rewarded video.
 */
public final class RecoveryTimeDialogClickListener implements DialogInterface.OnClickListener {
    public final RecoveryTimeDialog owner;
    public final int kind;

    public RecoveryTimeDialogClickListener(RecoveryTimeDialog recoveryTimeDialog, int kind) {
        this.kind = kind;
        owner = recoveryTimeDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecoveryTimeDialog f = this.owner;
        f.dismiss();
        // Every branch reports state 2 after dismissing, but only when game is set.
        if (f.game != null)
            f.game.updatePending(2);

        Observer ml = f.listener;
        if (ml == null)
            return;
        MainActivity m = (MainActivity) ml;
        switch (kind) {
            case 0:
                //Wait PRESSED
                m.sendSimpleEvent("stat_user_behaviour", "hintRecoveryDialogPress", "press", "wait");
                return;

            case 1:
                //PURCHASE PRESSED
                Intent settingsIntent = new Intent(m, SettingsActivity.class);
                try {
                    // A failed launch is swallowed, and the purchase event is still sent.
                    m.startActivity(settingsIntent);
                } catch (Exception ex) {}
                m.sendSimpleEvent("stat_user_behaviour", "hintRecoveryDialogPress", "press", "purchase");
                return;

            default:
                //VIDEO PRESSED
                boolean isOnline = m.isConnected();
                // Offline, no ad is tried and only a message is sent.
                if (isOnline) {
                    // dismissCrossView starts the one rewarded video; request code 0: hints.
                    ((GameController) m.getData()).dismissCrossView(0);
                } else {
                    m.getApp().gameState.sendMessage(m.getApp().gameState.stringProvider.getString(R.string.no_internet_connection));
                }
                HashMap videoPressParams = EventParams.of("press", "video");
                videoPressParams.put("pressVideoIsOnline", "" + isOnline);
                m.sendNestedEvent("stat_user_behaviour", videoPressParams, "hintRecoveryDialogPress");
        }
    }
}
