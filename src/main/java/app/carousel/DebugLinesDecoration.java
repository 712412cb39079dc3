/*
 * Draws lines over a RecyclerView after its items, one for each entry in the lines list, using the
 * edges of a CarouselLayoutManager. The stroke width is reset from a dimension resource on every
 * draw pass, which replaces the 5-pixel width set in the constructor.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import graphics.ColorBlender;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DebugLinesDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final List lines;

    public DebugLinesDecoration() {
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(-65281);
        // The list is wrapped unmodifiable, so it cannot be changed through this field.
        this.lines = DesugarCollections.unmodifiableList(new ArrayList());
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);
        float dimension = recyclerView.getResources().getDimension(2131165607);
        Paint paint = this.paint;
        paint.setStrokeWidth(dimension);
        Iterator it = this.lines.iterator();
        while (it.hasNext()) {
            DebugLine line = (DebugLine) it.next();
            line.getClass();
            // The blend fraction is fixed at 0.0 with the same two colors, so every line gets the
            // same color.
            paint.setColor(ColorBlender.blend(0.0f, -65281, -16776961));
            // The casts assume the layout manager is a CarouselLayoutManager; any other type
            // throws ClassCastException. When d() is true, the line runs vertically at x = 0
            // between field b's top and bottom; otherwise it runs horizontally at y = 0 between
            // b's left and right.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).d()) {
                canvas.drawLine(0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.top(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.bottom(), paint);
            } else {
                canvas.drawLine(((CarouselLayoutManager) recyclerView.getLayoutManager()).b.left(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.right(), 0.0f, paint);
            }
        }
    }
}
