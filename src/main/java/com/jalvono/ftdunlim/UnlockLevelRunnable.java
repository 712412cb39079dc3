/*
 * Records in the stored game params that the user was told about playing locked levels for free
 * and saves the params. It then starts a level download on the owning fragment with the stored
 * index and count.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import store.AppHolder;

public final class UnlockLevelRunnable implements Runnable {
    public final GameFragment owner;
    public final int index;
    public final int count;

    public UnlockLevelRunnable(GameFragment owner, int index, int count) {
        this.owner = owner;
        this.index = index;
        this.count = count;
    }

    @Override
    public final void run() {
        GameFragment f = owner;
        GameController controller = (GameController) f.getData();
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setNBOUserNotifiedAboutPlayForFreeLockedLevels(true);
        ((GameApplication) controller.gameState).saveGameParams();
        f.downloadLevel(1, index, count, true);
    }
}
