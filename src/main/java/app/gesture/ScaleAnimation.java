/*
 * Runnable that animates a ZoomAttacher's zoom from a start scale toward an end scale around a
 * fixed focus point. Each run measures milliseconds since construction, divides by the attacher's
 * animDuration, eases the result with the attacher's interpolator and blends the two scales. It
 * then reposts itself on the image view until the eased value reaches 1.
 */
package app.gesture;

import com.jalvono.ftdunlim.MathUtil;

import zoom.ZoomAttacher;

/**
 * @see TouchHandler
 * @see ScaleListener
 */
public final class ScaleAnimation implements Runnable {
    public final long startTime;
	public final float focusX;
	public final float focusY;
	public final ZoomAttacher zoomView;
	public ScaleAnimation(ZoomAttacher gestureView, float startScale, float endScale, float focusX, float focusY) {

		this.zoomView = gestureView;
		this.focusX = focusX;
		this.focusY = focusY;
		startTime = System.currentTimeMillis();
		this.startScale = startScale;
		this.endScale = endScale;
	}

	@Override
	public final void run() {

		float tweenedAlpha = (System.currentTimeMillis() - startTime) * 1f;

		ZoomAttacher zoomView_ = zoomView;
		// Clamped to 1, so a late frame lands exactly on the final progress instead of
		// overshooting.
		float t = Math.min(1f, tweenedAlpha / zoomView_.animDuration);
		float t2 = zoomView_.interpolator.getInterpolation(t);
		float newScale = MathUtil.interpolate(endScale, startScale, t2, startScale);
		float targetScale = newScale;
		// The host takes a relative factor, so the wanted scale is divided by the current one:
		// current 2 and wanted 2.5 give 1.25.
		zoomView_.gestureHost.onScale(targetScale / zoomView_.getCurrentScale(), focusX, focusY);

		// We haven't hit our target scale yet, so post ourselves again
		if (t2 < 1f) {

			zoomView_.imageView.postOnAnimation(this);
		}
	}

	public final float startScale;
	public final float endScale;
}
