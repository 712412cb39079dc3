/*
 * Runnable that does one of two UI jobs, chosen by the constructor used. It either finishes an
 * image load by putting the bitmap into its view, or builds and shows an alert dialog with one
 * positive button. The dialog constructor reuses the same generic fields for host, title, message,
 * button text, action and gesture host.
 */
package imageloader;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import androidx.appcompat.widget.J1_2;

import app.dialog.DialogClickListener;

import com.velvovik.adapters.exchange.rendering.sdk.c_2;
import com.jalvono.ftdunlim.GestureHost;

import display.BitmapDisplayer;
import imageaware.ImageAware;
import listener.LoadingListener;
import progress.ProgressListener;
import ui.DialogHost;

import java.util.Map;

public final class DisplayTask implements Runnable {
    // 0: show a loaded bitmap, 1: show a dialog
    public final int mode;

    public DisplayTask(Bitmap aBitmap, J1_2 aImageLoadingInfo, AdManager aImageLoadingEngine, ProgressListener aImageLoadingListener) {
        mode = 0;
        bitmap = aBitmap;
        // Pulls the view, key, displayer and loading listener out of the loading info and its
        // display options.
        imageAware = (ImageAware)aImageLoadingInfo.c;
        key = (String)aImageLoadingInfo.b;
        listener = (BitmapDisplayer)((BitmapLoadCallback)aImageLoadingInfo.e).loader;

        options = (LoadingListener)aImageLoadingInfo.f;
        engine = aImageLoadingEngine;
    }

    public DisplayTask(DialogHost aHost, String aTitle, String aMessage, String aButtonText, Runnable anAction, GestureHost aGestureHost) {
        mode = 1;
        bitmap = aHost;
        key = aTitle;
        imageAware = aMessage;
        listener = aButtonText;
        options = anAction;
        engine = aGestureHost;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Bitmap bmp = (Bitmap)bitmap;
                AdManager eng = (AdManager)engine;
                LoadingListener opt = (LoadingListener)options;
                ImageAware ia = (ImageAware)imageAware;

                // The view is released on every path through this case.
                boolean collected = ia.isCollected();
                if (collected) {
                    ia.release();
                    return;
                }
                // The engine maps each view id to the key that view currently wants. If the view
                // was reassigned to another request, this stale bitmap is dropped.
                String url = (String)((Map<?, ?>)eng.listeners).get(ia.getId());
                if (!key.equals(url)) {
                    ia.release();
                    return;
                }
                ((BitmapDisplayer)listener).display(bmp, ia);
                ((Map<?, ?>)eng.listeners).remove(ia.getId());
                ia.release();
                // Completion is reported only after the bitmap was shown and the id mapping
                // cleared.
                opt.onLoadingComplete(bmp);
                return;
            }
            default: {
                DialogHost host = (DialogHost)bitmap;
                String message = (String)imageAware;
                AlertDialog.Builder builder = c_2.j(host, key, message);
                String buttonText = (String)listener;
                Runnable action = (Runnable)options;
                // Tapping the button runs the action through DialogClickListener.
                builder.setPositiveButton(buttonText, new DialogClickListener(action, 1));
                c_2.O(builder, action, null, (GestureHost)engine);
                return;
            }
        }
    }

    public final Object listener;
    public final Object imageAware;
    public final Object engine;
    public final Object options;
    public final Object bitmap;
    public final String key;
}
