/*
 * Runnable that finishes a failed image load on its view. It either shows the error drawable from
 * the display options and tells the loading listener about the failure, or only releases the view.
 */
package imageloader;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import imageaware.ImageAware;
import listener.LoadingListener;

public final class ErrorNotifyTask implements Runnable {
    // 0: show the stored drawable and report the failure, 1: only release the image view
    public final int mode;

    /**
     * The state and throwable arguments are not stored, so the failure report carries neither.
     */
    public ErrorNotifyTask(LoadDisplayTask anEngine, int aImageLoadingState, Throwable aImageLoadingThrowable) {
        mode = 0;
        target = anEngine;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ImageAware imageAware = target.imageAware;
                ColorDrawable errorDrawable = (ColorDrawable)target.displayOptions.callback;
                // Without an error drawable the view keeps its current content, but it is still
                // released and the listener is still told.
                if (errorDrawable != null) {
                    Resources resources = target.configuration.resources;
                    imageAware.setImageDrawable(errorDrawable);
                }
                LoadingListener options = target.loadingListener;
                imageAware.release();
                options.onLoadingFailed();
                return;
            }
            default: {
                target.imageAware.release();
                return;
            }
        }
    }

    public ErrorNotifyTask(LoadDisplayTask anEngine) {
        mode = 1;
        target = anEngine;
    }

    public final LoadDisplayTask target;
}
