/*
 * Routes View layout changes to one of four targets chosen by kind, casting target to the matching
 * type, so kind and target must agree or a ClassCastException follows. Kinds 0 and 2 react only
 * when the width or height changed. Kind 1 hands every change to a static method of
 * MultiBannerControlsContainer. Any other kind recomputes whether a CarouselHelper should be
 * compact. Manager and helper updates are posted to the view rather than run inside the callback.
 */
package app.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import tasks.ManagerUpdateTask;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.monetization.ads.nativeads.view.pager.MultiBannerControlsContainer;

import controls.CarouselHelper;
import controls.HelperUpdateTask;
import controls.PopupController;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                int newWidth = right - left;
                int newHeight = bottom - top;
                int oldWidth = oldRight - oldLeft;
                int oldHeight = oldBottom - oldTop;
                // A pure move with the same size is ignored; for example, left 0 and right 100
                // becoming 10 and 110 keeps the width at 100, so nothing is posted.
                if (newWidth != oldWidth || newHeight != oldHeight) {
                    view.post(new ManagerUpdateTask(carouselLayoutManager, 13));
                    return;
                }
                return;
            case 1:
                MultiBannerControlsContainer.b((MultiBannerControlsContainer) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 2:
                PopupController popupController = (PopupController) this.target;
                int margin = popupController.margin;
                PopupWindow popupWindow = popupController.popupWindow;
                // The popup is repositioned only while it is showing and only after a size change.
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) && popupWindow.isShowing()) {
                    popupController.refresh();
                    // The popup is placed relative to the anchor view, and the -1 values keep its
                    // current size. With getWidth() 300, a popup 120 wide and 80 tall, and margin
                    // 8, this gives x = 300 - 120 - 8 = 172 and y = -80 - 8 = -88.
                    popupWindow.update(view, popupController.getWidth() - popupWindow.getWidth() - margin, (-popupWindow.getHeight()) - margin, -1, -1);
                    return;
                }
                return;
            default:
                CarouselHelper carouselHelper = (CarouselHelper) this.target;
                View view2 = carouselHelper.root;
                int width = view2.getWidth() - view2.getPaddingLeft() - view2.getPaddingRight();
                int innerHeight = view2.getHeight() - view2.getPaddingBottom() - view2.getPaddingTop();
                int centerWidth = CarouselHelper.widthOf(carouselHelper.centerView);
                int verticalPadding = 0;
                View view3 = carouselHelper.centerView;
                int centerContentWidth = centerWidth - (view3 != null ? view3.getPaddingLeft() + view3.getPaddingRight() : 0);
                int height = 0;
                if (view3 == null) {
                    // From here on, bottom is reused to hold the center view's outer height (its
                    // height plus vertical margins), or 0 without a center view; left and right
                    // keep their values for the width check below.
                    bottom = 0;
                } else {
                    int height2 = view3.getHeight();
                    ViewGroup.LayoutParams layoutParams = view3.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        bottom = height2 + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    } else {
                        bottom = height2;
                    }
                }
                if (view3 != null) {
                    verticalPadding = view3.getPaddingTop() + view3.getPaddingBottom();
                }
                int centerHeight = bottom - verticalPadding;
                int leftWidth = CarouselHelper.widthOf(carouselHelper.leftView);
                // The required width is the larger of the center's content width and the two side
                // widths added together; for example, a center of 200 with sides of 120 and 90
                // gives 210.
                int requiredWidth = Math.max(centerContentWidth, leftWidth + CarouselHelper.widthOf(carouselHelper.rightView));
                View view4 = carouselHelper.barView;
                if (view4 != null) {
                    height = view4.getHeight();
                    ViewGroup.LayoutParams layoutParams2 = view4.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) layoutParams2;
                        height = marginLayoutParams2.topMargin + marginLayoutParams2.bottomMargin + height;
                    }
                }
                // Compact mode is used when the content does not fit into the root view.
                boolean z = width <= requiredWidth || innerHeight <= (height * 2) + centerHeight;
                // An update is posted only when the compact state flips. For example, an inner
                // height of 300 with a bar of 60 and a center of 200 needs 60 * 2 + 200 = 320, so
                // compact becomes true.
                if (carouselHelper.compact != z) {
                    carouselHelper.compact = z;
                    view.post(new HelperUpdateTask(carouselHelper, 1));
                }
                // A width change while not compact posts a second update even if compact did not
                // flip. Both updates are posted in one call when compact turns false and the width
                // changed.
                if (!carouselHelper.compact && (right - left != oldRight - oldLeft)) {
                    view.post(new HelperUpdateTask(carouselHelper, 2));
                    return;
                }
                return;
        }
    }
}
