/*
 * Draws a pie-style countdown for a TimerControl. draw sweeps an arc clockwise from the top,
 * proportional to the time since the timer's start over timer.getElapsed(). advance posts
 * SpinnerTickRunnables to a handler so that the drawable redraws and, once that span has passed,
 * the timer is reset. Both draw and advance act only while the timer reports not running; advance
 * also needs the timer paused and the running flag set.
 */
package com.jalvono.ftdunlim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public final class CircleProgressDrawable extends Drawable {

    public final TimerControl timer;
    // -1 draws the circle in two colors
    public final int color;
    public final Paint paint;
    public final boolean enabled = true;
    public int fillColor;
    public int trackColor;
    public boolean running = false;
    public final RectF oval = new RectF();
    /**
     * new Handler() binds to the looper of the thread that constructs the drawable, so the posted
     * ticks run on that thread.
     */
    public final Handler handler = new Handler();

    public CircleProgressDrawable(TimerControl timer, int color) {
        this.timer = timer;
        this.color = color;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void advance() {
        if (!timer.isRunning() && timer.isPaused()) {
            if (!running) {
                return;
            }
            final long deltaPause = System.currentTimeMillis() - timer.getStartTime();
            final long totalPause = timer.getElapsed();
            // Once the full span has passed, running is cleared and a reset is posted ahead of the
            // redraw, so the reset runs first.
            if (deltaPause >= totalPause) {
                running = false;
                handler.post(new SpinnerTickRunnable(this, 0));
            }
            handler.post(new SpinnerTickRunnable(this, 1));
        }
    }

    @Override
    public final void setAlpha(int i) {
    }

    @Override
    public final void draw(Canvas canvas) {
        if (!timer.isRunning() && enabled) {
            final Rect bounds = getBounds();
            // The arc square runs from 1 to twice the half of the smaller side, minus 1. For
            // bounds of 100 by 80 this gives a half of 40 and an oval from 1,1 to 79,79.
            final float minHalfDim = Math.min((float) (bounds.right - bounds.left), (float) (bounds.bottom - bounds.top)) / 2.0f;
            final float regScale = (minHalfDim - 0.0f) / 1.0f;
            final float regSize = 2.0f * regScale - 1.0f;
            final RectF arcBounds = oval;
            arcBounds.set(1.0f, 1.0f, regSize, regSize);
            int progress = 0;
            if (running) {
                final long deltaPause = System.currentTimeMillis() - timer.getStartTime();
                final long totalPause = timer.getElapsed();
                // The fraction is scaled to degrees and clamped to 0..360. For example, 1000 ms
                // since start over a 4000 ms span gives 90 degrees.
                progress = Math.max((int) (((float) deltaPause / (float) totalPause) * 360.0f), 0);
                progress = Math.min(progress, 360);
            }
            Paint arcPaint = paint;
            if (color != -1) {
                arcPaint.setColor(color);
                canvas.drawArc(arcBounds, 270.0f, progress, true, arcPaint);
            } else {
                // Two-color mode: fillColor fills the remaining part, and trackColor fills the
                // elapsed part from the top.
                arcPaint.setColor(fillColor);
                canvas.drawArc(arcBounds, (float) (progress + 270), (float) (360 - progress), true, arcPaint);
                arcPaint.setColor(trackColor);
                canvas.drawArc(arcBounds, 270.0f, progress, true, arcPaint);
            }
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }
}
