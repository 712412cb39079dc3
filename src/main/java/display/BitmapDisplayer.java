package display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a loaded bitmap in its view as it is.
 */
public final class BitmapDisplayer {
    public void display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
