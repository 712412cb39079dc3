/*
 * Forwards each pinch step from a ScaleGestureDetector to the host of the owning TouchHandler as a
 * scale factor plus focus point. Begin always accepts the gesture, and end does nothing.
 */
package app.gesture;

import android.view.ScaleGestureDetector;

/**
 * @see TouchHandler
 * @see ScaleAnimation
 */
public final class ScaleListener
		implements ScaleGestureDetector.OnScaleGestureListener {


	public final TouchHandler touchHandler;

	public ScaleListener(TouchHandler gestureViewImpl) {

		this.touchHandler = gestureViewImpl;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {

		float scaleFactor = detector.getScaleFactor();

		// A NaN or infinite factor is dropped and reported as unhandled, so the host never applies
		// it.
		if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
			return false;

		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		touchHandler.host.onScale(scaleFactor, focusX, focusY);

		return true;
	}


	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {

		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}

}
