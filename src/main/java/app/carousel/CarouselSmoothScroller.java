/*
 * A LinearSmoothScroller whose behaviour is fixed at construction by a mode: the constructor
 * taking a CarouselLayoutManager selects mode 0, and the context-only constructor selects mode 1.
 * In mode 0, both visibility offsets are 0 and no scroll vector is supplied, while the speed stays
 * the inherited default. In mode 1, everything except speed is inherited.
 */
package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends LinearSmoothScroller {
    // 0: scrolling is left to the carousel, 1: plain scroller with a fixed speed.
    public final int mode;

    public CarouselSmoothScroller(CarouselLayoutManager carouselLayoutManager, Context context) {
        super(context);
        this.mode = 0;
    }

    @Override
    public final int calculateDxToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return super.calculateDxToMakeVisible(view, snapPreference);
        }
    }

    @Override
    public final int calculateDyToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return super.calculateDyToMakeVisible(view, snapPreference);
        }
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (this.mode) {
            case 1:
                // Milliseconds per pixel fall as density rises; at 400 dpi this is 100 / 400 =
                // 0.25 ms, so 1000 pixels take 250 ms.
                return 100.0f / displayMetrics.densityDpi;
            default:
                return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        switch (this.mode) {
            case 0:
                // Mode 0 gives the scroller no direction toward the target position.
                return null;
            default:
                return super.computeScrollVectorForPosition(targetPosition);
        }
    }

    public CarouselSmoothScroller(Context context) {
        super(context);
        this.mode = 1;
    }
}
