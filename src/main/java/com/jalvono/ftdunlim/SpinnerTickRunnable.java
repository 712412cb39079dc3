/*
 * A work item that CircleProgressDrawable posts to its handler, which either resets the drawable's
 * timer or asks the drawable to redraw itself.
 */
package com.jalvono.ftdunlim;

public final class SpinnerTickRunnable implements Runnable {
    // 0 finishes the timer, any other value redraws the drawable
    public final int action;
    public final CircleProgressDrawable drawable;

    public SpinnerTickRunnable(CircleProgressDrawable drawable, int action) {
        this.action = action;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                drawable.timer.reset();
                return;
            default:
                drawable.invalidateSelf();
                return;
        }
    }
}
