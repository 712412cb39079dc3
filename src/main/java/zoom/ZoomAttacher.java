package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import app.gesture.FlingGestureListener;
import app.gesture.ScaleAnimation;
import app.gesture.TapGestureListener;
import app.gesture.TouchHandler;

import com.jalvono.ftdunlim.ActionRunnable;
import com.jalvono.ftdunlim.GameFragment;

import listeners.AttacherListener;

import java.util.WeakHashMap;

/**
 * Pinch, drag, fling and double-tap zoom of one ImageView. The picture is drawn through
 * matrix (fits the drawable into the view by scaleType) followed by transformMatrix (the user's
 * zoom and pan); getDrawMatrix joins the two. Touches go to a TouchHandler (drag, fling, pinch)
 * and a GestureDetector whose taps are scored by TapGestureListener.
 */
public final class ZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * The attacher last built for each view while it is attached to a window, so that a new one
     * replaces the old one's layout listener.
     */
    public static final WeakHashMap<ImageView, ZoomAttacher> attached = new WeakHashMap<>();

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            attached.put(imageView, ZoomAttacher.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (attached.get(imageView) == ZoomAttacher.this) {
                attached.remove(imageView);
            }
        }
    };

    public final ImageView imageView;
    public final Matrix matrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final Matrix transformMatrix = new Matrix();
    public final RectF displayRect = new RectF();
    public final float[] matrixValues = new float[9];
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public int animDuration = 200;
    public float minScale = 1.0F;
    public float mediumScale = 1.75F;
    public float maxScale = 3.0F;
    public boolean zoomEnabled;
    public boolean allowParentInterceptOnEdge = true;
    public boolean blockParentIntercept;
    // -1 none, 0 the left edge is shown, 1 the right edge, 2 both
    public int scrollEdge = 2;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public final GestureHost gestureHost;
    public final TouchHandler touchHandler;
    public final GestureDetector gestureDetector;
    public GestureHost dragCallback;
    public ActionRunnable flingRunnable;
    // Told of every new matrix (LevelLoadTask sets one that keeps the two pictures together).
    public AttacherListener listener;
    // The play screen whose taps TapGestureListener scores (set by GameFragment.createZoomAttacher).
    public GameFragment gameFragment;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.addOnAttachStateChangeListener(attachListener);
        ZoomAttacher previous = attached.put(imageView, this);
        if (previous != null) {
            imageView.removeOnLayoutChangeListener(previous);
            imageView.removeOnAttachStateChangeListener(previous.attachListener);
        }
        // The view shows whatever matrix is set, so its own scale type must be MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureHost = new GestureHost(this);
        dragCallback = gestureHost;
        touchHandler = new TouchHandler(imageView.getContext(), gestureHost);
        gestureDetector = new GestureDetector(imageView.getContext(), new FlingGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new TapGestureListener(this));
    }

    /**
     * The three zoom levels must rise strictly: min below medium below max.
     */
    public static void checkZoomLevels(float minScale, float mediumScale, float maxScale) {
        if (minScale >= mediumScale) {
            throw new IllegalArgumentException("Minimum zoom has to be less than medium zoom");
        } else if (mediumScale >= maxScale) {
            throw new IllegalArgumentException("Medium zoom has to be less than maximum zoom");
        }
    }

    /**
     * Scale of transformMatrix, 1 when the picture is shown whole.
     */
    public final float getCurrentScale() {
        transformMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public final Matrix getDrawMatrix() {
        drawMatrix.set(matrix);
        drawMatrix.postConcat(transformMatrix);
        return drawMatrix;
    }

    /**
     * Where the drawable lands in the view under the given matrix; null without a drawable.
     */
    public final RectF getDisplayRect(Matrix displayMatrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0.0F, 0.0F, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Moves transformMatrix so that the picture covers the view where it is larger than the view
     * and sits by scaleType where it is smaller, and records which edges are shown.
     */
    public final boolean prepareBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        int viewHeight = getViewHeight();
        if (height <= viewHeight) {
            switch (scaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - height - rect.top;
                    break;
                default:
                    deltaY = (viewHeight - height) / 2 - rect.top;
                    break;
            }
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getViewWidth();
        if (width <= viewWidth) {
            switch (scaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;
                case FIT_END:
                    deltaX = viewWidth - width - rect.left;
                    break;
                default:
                    deltaX = (viewWidth - width) / 2 - rect.left;
                    break;
            }
            scrollEdge = 2;
        } else if (rect.left > 0) {
            scrollEdge = 0;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = 1;
        } else {
            scrollEdge = -1;
        }
        transformMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /**
     * Keeps the picture in bounds and shows the result.
     */
    public final void applyMatrix() {
        if (prepareBounds()) {
            setImageMatrix(getDrawMatrix());
        }
    }

    public final void setImageMatrix(Matrix drawMatrix) {
        imageView.setImageMatrix(drawMatrix);
        if (listener != null) {
            RectF rect = getDisplayRect(drawMatrix);
            if (rect != null) {
                listener.onMatrixChanged(rect);
            }
        }
    }

    /**
     * Fits the drawable into the view by scaleType and clears the user's zoom.
     */
    public final void update(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        matrix.reset();
        RectF source = new RectF(0.0F, 0.0F, drawableWidth, drawableHeight);
        RectF target = new RectF(0.0F, 0.0F, viewWidth, viewHeight);
        switch (scaleType) {
            case FIT_START:
                matrix.setRectToRect(source, target, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                matrix.setRectToRect(source, target, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                matrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
                break;
            default:
                matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
                break;
        }
        transformMatrix.reset();
        setImageMatrix(getDrawMatrix());
        prepareBounds();
    }

    /**
     * Zooms to scale around the view's centre.
     */
    public final void zoomTo(float scale, boolean animate) {
        zoomTo(scale, imageView.getRight() / 2, imageView.getBottom() / 2, animate);
    }

    public final void zoomTo(float scale, float focusX, float focusY, boolean animate) {
        if (scale < minScale || scale > maxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        if (animate) {
            imageView.post(new ScaleAnimation(this, getCurrentScale(), scale, focusX, focusY));
        } else {
            transformMatrix.setScale(scale, scale, focusX, focusY);
            applyMatrix();
        }
    }

    public final int getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    public final int getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update(imageView.getDrawable());
        }
    }

    /**
     * Every touch on a picture with a drawable goes to the pinch detector, the drag and fling
     * tracker and the tap detector, and is consumed; on release a pinch below minScale springs
     * back.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!zoomEnabled || imageView.getDrawable() == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = v.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a running fling.
                if (flingRunnable != null) {
                    ((OverScroller) flingRunnable.extra).forceFinished(true);
                    flingRunnable = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (getCurrentScale() < minScale) {
                    prepareBounds();
                    RectF rect = getDisplayRect(getDrawMatrix());
                    if (rect != null) {
                        v.post(new ScaleAnimation(this, getCurrentScale(), minScale, rect.centerX(), rect.centerY()));
                    }
                }
                break;
            }
        }
        boolean wasScaling = touchHandler.scaleDetector.isInProgress();
        boolean wasDragging = touchHandler.isDragging;
        touchHandler.scaleDetector.onTouchEvent(event);
        touchHandler.onTouchEvent(event);
        // Until the gesture has scaled or dragged, the parent may not take it over at an edge.
        blockParentIntercept = !wasScaling && !touchHandler.scaleDetector.isInProgress()
                && !wasDragging && !touchHandler.isDragging;
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
