package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

/**
 * The activity's listener on the message dialogs of its dialog helper: the game counts the
 * dialogs that are open (event 1 shown, 2 dismissed), as it does for its other pending work.
 */
public final class CpyConsole implements DialogCallback {
    public final FTDLikeMainActivity activity;
    public final int kind;

    public CpyConsole(FTDLikeMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onEvent(int event) {
        AdTemplate game = this.activity.getData();
        if (game != null) {
            game.updatePending(event);
        }
    }
}
