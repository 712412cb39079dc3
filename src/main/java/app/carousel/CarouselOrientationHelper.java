/*
 * Reports edge coordinates of a CarouselLayoutManager's area for one of two axes. Size and padding
 * are read live from the manager on every call, so the results follow relayouts without being
 * refreshed. Axis 0 insets only left and right by padding, with top at 0 and bottom at the full
 * height. Any other axis insets only top and bottom, and spans the full width.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

import base.EdgeHelper;

public final class CarouselOrientationHelper extends EdgeHelper {
    public final int axis;
    public final CarouselLayoutManager manager;

    public CarouselOrientationHelper(CarouselLayoutManager carouselLayoutManager, int i) {
        // The value handed to EdgeHelper is the axis flipped: 1 becomes 0, and every other value,
        // including 0, becomes 1.
        super(i == 1 ? 0 : 1, 1);
        this.axis = i;
        this.manager = carouselLayoutManager;
    }

    @Override
    public final int bottom() {
        switch (this.axis) {
            case 0:
                return this.manager.getHeight();
            default:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                return carouselLayoutManager.getHeight() - carouselLayoutManager.getPaddingBottom();
        }
    }

    @Override
    public final int left() {
        switch (this.axis) {
            case 0:
                return this.manager.getPaddingLeft();
            default:
                return 0;
        }
    }

    @Override
    public final int right() {
        switch (this.axis) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                return carouselLayoutManager.getWidth() - carouselLayoutManager.getPaddingRight();
            default:
                return this.manager.getWidth();
        }
    }

    @Override
    public final int start() {
        switch (this.axis) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                // For axes other than 0, start is the full width when manager.e() is true and 0
                // otherwise; for example, a 1080-wide manager gives 1080 or 0.
                return carouselLayoutManager.e() ? carouselLayoutManager.getWidth() : 0;
        }
    }

    @Override
    public final int top() {
        switch (this.axis) {
            case 0:
                return 0;
            default:
                return this.manager.getPaddingTop();
        }
    }
}
