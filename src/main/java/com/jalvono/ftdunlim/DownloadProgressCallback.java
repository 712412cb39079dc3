package com.jalvono.ftdunlim;

import android.widget.TextView;

import tasks.ResponseHandler;

/**
 * Shows how far a level download of the play screen has got: the percent, and from the second
 * attempt on the attempt number under the title. Called on the main thread.
 */
public final class DownloadProgressCallback implements ResponseHandler {
    public final GameFragment fragment;
    public final TextView percentText;
    public final TextView statusText;
    public final int kind;

    public DownloadProgressCallback(GameFragment fragment, TextView percentText, TextView statusText, int kind) {
        this.fragment = fragment;
        this.percentText = percentText;
        this.statusText = statusText;
        this.kind = kind;
    }

    @Override
    public final void onProgress(int percent) {
        GameFragment gameFragment = this.fragment;
        try {
            if (gameFragment.isAdded()) {
                percentText.setText(percent + "%");
                if (gameFragment.downloadAttempts > 0) {
                    GameApplication app = (GameApplication) gameFragment.getData().gameState;
                    statusText.setText(app.stringProvider.getString(R.string.game_downloading_level) + "\n"
                            + app.stringProvider.getString(R.string.level_download_percentage) + (gameFragment.downloadAttempts + 1));
                }
            }
        } catch (Exception ignored) {
        }
    }
}
