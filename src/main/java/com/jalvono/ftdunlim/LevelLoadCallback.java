package com.jalvono.ftdunlim;

import android.widget.TextView;

/**
 * The views and flags of one level load: the play screen, whether the level is played after a
 * skip, whether it is a resumed (retried) load, and the percent and status texts.
 */
public final class LevelLoadCallback {
    public final GameFragment fragment;
    public final boolean skipped;
    public final boolean retry;
    public final TextView percentText;
    public final TextView statusText;

    public LevelLoadCallback(GameFragment fragment, boolean skipped, boolean retry, TextView percentText, TextView statusText) {
        this.fragment = fragment;
        this.skipped = skipped;
        this.retry = retry;
        this.percentText = percentText;
        this.statusText = statusText;
    }
}
