/*
 * Handles the help buttons of the locked-level dialog. Mode 0 opens a one-button info popup about
 * accesses. Any other mode opens one about skipped levels. Each popup gets a title, a text and a
 * close label from the application's string provider.
 */
package app.dialog2;

import com.jalvono.ftdunlim.R;
import android.view.View;

import com.jalvono.ftdunlim.GameApplication;

public final class HelpClickListener implements View.OnClickListener {
    public final int mode;
    public final LevelLockedDialog dialog;

    public HelpClickListener(LevelLockedDialog levelLockedDialog, int i) {
        this.mode = i;
        this.dialog = levelLockedDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LevelLockedDialog levelLockedDialog = this.dialog;
                ((GameApplication) levelLockedDialog.getGameComponent().gameState).adSdk.showOneButton(((GameApplication) levelLockedDialog.getGameComponent().gameState).stringProvider.getString(R.string.help_accesses_title), ((GameApplication) levelLockedDialog.getGameComponent().gameState).stringProvider.getString(R.string.help_accesses_text), null, ((GameApplication) levelLockedDialog.getGameComponent().gameState).stringProvider.getString(R.string.dialog_close));
                return;
            default:
                LevelLockedDialog levelLockedDialog2 = this.dialog;
                ((GameApplication) levelLockedDialog2.getGameComponent().gameState).adSdk.showOneButton(((GameApplication) levelLockedDialog2.getGameComponent().gameState).stringProvider.getString(R.string.help_skipped_title), ((GameApplication) levelLockedDialog2.getGameComponent().gameState).stringProvider.getString(R.string.help_skipped_text), null, ((GameApplication) levelLockedDialog2.getGameComponent().gameState).stringProvider.getString(R.string.dialog_close));
                return;
        }
    }
}
