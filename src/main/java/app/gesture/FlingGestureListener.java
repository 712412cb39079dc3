/*
 * Gesture listener that holds a ZoomAttacher, reports every fling as unhandled and ignores long
 * presses; the other SimpleOnGestureListener callbacks keep their inherited behaviour.
 */
package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import zoom.ZoomAttacher;

/**
 * @see TouchHandler
 * @see ScaleAnimation
 */
public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

	public final ZoomAttacher zoomView;

	public FlingGestureListener(ZoomAttacher zoomView) {
		super();

		this.zoomView = zoomView;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Returning false reports the fling as not consumed, whatever its velocity.
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}
} // class FlingGestureListener extends SimpleOnGestureListener
