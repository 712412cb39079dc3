package zoom;

import com.jalvono.ftdunlim.GameFragment;

/**
 * Gesture callbacks of one ZoomAttacher: a pinch step scales its transformMatrix around the
 * focus; pinch and drag steps both note the time of the user's last zoom or pan in the game
 * screen (GameFragment.lastZoomTime).
 */
public final class GestureHost {
    public final ZoomAttacher zoomView;

    public GestureHost(ZoomAttacher zoomView) {
        this.zoomView = zoomView;
    }

    /**
     * scaleFactor is relative to the current scale. Zooming in stops at maxScale; zooming out
     * below minScale springs back when the finger is lifted (ZoomAttacher.onTouch).
     */
    public final void onScale(float scaleFactor, float focusX, float focusY) {
        ZoomAttacher attacher = zoomView;
        if (attacher.getCurrentScale() < attacher.maxScale || scaleFactor < 1.0F) {
            attacher.transformMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            attacher.applyMatrix();
            markGesture();
        }
    }

    public final void onDrag() {
        markGesture();
    }

    private void markGesture() {
        GameFragment fragment = zoomView.gameFragment;
        if (fragment != null) {
            fragment.lastZoomTime = System.currentTimeMillis();
        }
    }
}
