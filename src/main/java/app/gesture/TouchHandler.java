/*
 * Handles raw touch events for a zoomable image by tracking one active pointer. Movement beyond
 * the touch slop becomes translations of the ZoomAttacher matrix, and a fast enough release starts
 * a fling. A ScaleGestureDetector built with a ScaleListener back to this handler reports pinches
 * to the same host, and drags are skipped while a pinch is in progress. Last position, active
 * pointer id and index, and the velocity tracker carry over between events; the tracker exists
 * only from ACTION_DOWN until the matching up or cancel.
 */
package app.gesture;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.jalvono.ftdunlim.ActionRunnable;

import zoom.GestureHost;
import zoom.ZoomAttacher;

public final class TouchHandler {


	public final ScaleGestureDetector scaleDetector;


	public final float minFlingVelocity;
	public final float touchSlop;

	public TouchHandler(Context context, GestureHost host) {

		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Both thresholds come already scaled for screen density and are kept as floats for the
		// comparisons below.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 1f;
		touchSlop = configuration.getScaledTouchSlop() * 1f;

		this.host = host;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}

	public float lastX;
	public float lastY;

	public VelocityTracker velocityTracker;

	/**
	 * -1 means no pointer is active; it is mapped to id 0 when the next index is looked up.
	 */
	public int activePointerId = -1;
	public int activePointerIndex = 0;
	public final GestureHost host;
	public boolean isDragging;

	public final void onTouchEvent(MotionEvent event) {

		float x = 0f, y = 0f;

		// Masking strips the pointer index bits so that multi-touch variants match the plain
		// action constants.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {

			// Primary pointer down
			case MotionEvent.ACTION_DOWN: {

				activePointerId = event.getPointerId(0);

				// A fresh tracker per gesture; it is recycled on up or cancel.
				velocityTracker = VelocityTracker.obtain();
				if (velocityTracker != null) {

					velocityTracker.addMovement(event);
				}
				try {
					// activePointerIndex was computed at the end of the previous event; if it is
					// invalid here, the catch falls back to the primary pointer.
					x = event.getX(activePointerIndex);
				} catch (Exception e) {
					x = event.getX();
				}
				lastX = x;
				try {
					y = event.getY(activePointerIndex);
				} catch (Exception e) {
					y = event.getY();
				}
				lastY = y;
				// Each new gesture must cross the slop again before it moves the image.
				isDragging = false;

				break;
			} // ACTION

			case MotionEvent.ACTION_MOVE: {

			try {
				x = event.getX(activePointerIndex);
			} catch (Exception e) {
				x = event.getX();
			}
			try {
				y = event.getY(activePointerIndex);
			} catch (Exception e) {
				y = event.getY();
			}
			float dx = x - lastX;
			float dy = y - lastY;

			if (!isDragging) {

				// lastX and lastY are not updated before dragging starts, so the slop is measured
				// from the down point. With slop 8 and a total move of 6, 6, the distance is about
				// 8.49, so the drag begins.
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (isDragging) {

				ZoomAttacher view = (ZoomAttacher) host.zoomView;
				TouchHandler handler = view.touchHandler;

				// Only move if the ScaleGestureDetector isn't processing a gesture
				if (!handler.scaleDetector.isInProgress()) {

					GestureHost callback = view.dragCallback;
					if (callback != null) {

						callback.onDrag();
					}
					// The move is applied as a delta on the matrix, which is then pushed to the
					// view.
					view.transformMatrix.postTranslate(dx, dy);
					view.applyMatrix();

					ViewParent parent = view.imageView.getParent();
					if (view.allowParentInterceptOnEdge && !handler.scaleDetector.isInProgress() && !view.blockParentIntercept) {

						// Let the parent intercept the drag when the image sits at the matching edge
						int edge = view.scrollEdge;
						// Lets the parent take over: scrollEdge 2 allows either direction, 0 only
						// dx of at least 1, and 1 only dx of at most -1. Otherwise the current
						// request is left unchanged.
						if ((edge == 2 || edge == 0 && dx >= 1f || edge == 1 && dx <= -1f) && parent != null) {

							parent.requestDisallowInterceptTouchEvent(false);
						}
					} else if (parent != null) {

						// When edge handoff is off, blocked or a pinch is running, the parent is
						// kept from stealing the drag.
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}

				// Updated only while dragging, so each later move is a delta from the previous
				// drag position.
				lastX = x;
				lastY = y;

				if (velocityTracker != null) {

					velocityTracker.addMovement(event);
				}
			}
			break;
		} // ACTION

		case MotionEvent.ACTION_UP: {

			activePointerId = -1;

			if (isDragging) {

				if (velocityTracker != null) {

					try {
						x = event.getX(activePointerIndex);
					} catch (Exception e) {
						x = event.getX();
					}
					lastX = x;
					try {
						y = event.getY(activePointerIndex);
					} catch (Exception e) {
						y = event.getY();
					}
					lastY = y;

					// Velocity in pixels per second
					velocityTracker.addMovement(event);
					velocityTracker.computeCurrentVelocity(1000);

					// The speed in each direction
					float vX = velocityTracker.getXVelocity();
					float vY = velocityTracker.getYVelocity();

					// Apply inertia

					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {

						ZoomAttacher view = (ZoomAttacher) host.zoomView;
						View imageView = view.imageView;
						ActionRunnable runnable = new ActionRunnable(view, imageView.getContext());
						view.flingRunnable = runnable;

						int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
						int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();

						// The scroller runs on the negated rect offset (startX = -rect.left), so
						// the finger velocity is negated to move that offset the opposite way.
						int velocityX = (int) -vX;
						int velocityY = (int) -vY;

						int startX = 0;
						int startY = 0;

						int minX = 0;
						int maxX = 0;
						int minY = 0;
						int maxY = 0;

						view.prepareBounds();
						RectF rect = view.getDisplayRect(view.getDrawMatrix());
						if (rect != null) {

							// Scroll range example: rect left -200 and width 1500 in a view 1000
							// wide give startX 200, with a range from 0 to 500.
							startX = Math.round(-rect.left);

							if (viewWidth < rect.width()) {

								maxX = Math.round(rect.width() - viewWidth);
								minX = 0;

							} else {

								// An image no wider than the view gets a zero-width range pinned
								// at its current offset, so it cannot fling sideways.
								maxX = startX;
								minX = maxX;
							}

							startY = Math.round(-rect.top);

							if (viewHeight < rect.height()) {

								maxY = Math.round(rect.height() - viewHeight);
								minY = 0;

							} else {

								maxY = startY;
								minY = maxY;
							}

							runnable.x = startX;
							runnable.y = startY;

							// If we actually can move, fling the scroller
							if (startX != maxX || startY != maxY) {

								((OverScroller) runnable.extra).fling(
										startX, startY, velocityX, velocityY,
										minX, maxX,
										minY, maxY,
										0, 0);
							}
						}
						// Posted once the speed threshold is met, even if the rect was null and no
						// scroller fling was started.
						imageView.post(view.flingRunnable);

					} // if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)
				}
			}

			// Recycle the VelocityTracker
			if (velocityTracker != null) {

				velocityTracker.recycle();
				// Nulled after recycling so later events skip addMovement until the next
				// ACTION_DOWN.
				velocityTracker = null;
			}
			break;
		} // ACTION

		case MotionEvent.ACTION_CANCEL: {

			activePointerId = -1;

			// Recycle the VelocityTracker
			if (velocityTracker != null) {

				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		} // ACTION

		case MotionEvent.ACTION_POINTER_UP: {

			// Extracts which pointer went up from the index bits of the action.
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);

			if (pointerId == activePointerId) {

				// This was our active pointer going up. Choose a new active pointer and adjust accordingly
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = event.getPointerId(newPointerIndex);
				lastX = event.getX(newPointerIndex);
				lastY = event.getY(newPointerIndex);
			}
			break;
		} // ACTION
		} // switch (action)

		// Track the index of the active pointer for the next event
		int pointerId = activePointerId;
		if (pointerId == -1) pointerId = 0;
		// findPointerIndex returns -1 when the id is not in this event; the next event's try
		// blocks then fall back to getX() and getY().
		activePointerIndex = event.findPointerIndex(pointerId);
	}
}
