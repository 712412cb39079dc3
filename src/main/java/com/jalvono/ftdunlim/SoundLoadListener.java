/*
 * SoundPool callback that marks the tap and win sounds as loaded on the GameFragment once their
 * ids finish loading. The found-item and hint ids only touch the fragment through getClass().
 */
package com.jalvono.ftdunlim;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    public final GameFragment game;

    public SoundLoadListener(GameFragment game) {this.game = game;}

    @Override
    public final void onLoadComplete(SoundPool pool, int id, int status) {
        GameFragment game = this.game;
        if (id == game.soundTap) {
            game.soundTapLoaded = true;
        }
        if (id == game.soundItemFound) {
            game.getClass();
        }
        if (id == game.soundWin) {
            game.soundWinLoaded = true;
        }
        if (id == game.soundHint) {
            game.getClass();
        }
    }
}
