package listeners;

import android.graphics.RectF;

import com.jalvono.ftdunlim.GameFragment;

import zoom.ZoomAttacher;

/**
 * Matrix listener of one of the play screen's two pictures: whatever zoom and pan the user gives
 * one picture, the other follows, so both always show the same part of the level.
 */
public final class AttacherListener {
    public final GameFragment fragment;
    public final ZoomAttacher attacher;
    // Set while the other picture is being moved to this one's zoom, so the change is not sent
    // back.
    public boolean syncing;
    public final int kind;

    public AttacherListener(GameFragment fragment, ZoomAttacher attacher, boolean syncing, int kind) {
        this.fragment = fragment;
        this.attacher = attacher;
        this.syncing = syncing;
        this.kind = kind;
    }

    public final void onMatrixChanged(RectF displayRect) {
        if (syncing) {
            return;
        }
        ZoomAttacher other = attacher == fragment.frontZoomAttacher ? fragment.backZoomAttacher : fragment.frontZoomAttacher;
        if (other == null || other == attacher || other.transformMatrix.equals(attacher.transformMatrix)) {
            return;
        }
        AttacherListener otherListener = other.listener;
        if (otherListener != null) {
            otherListener.syncing = true;
        }
        try {
            other.transformMatrix.set(attacher.transformMatrix);
            other.applyMatrix();
        } finally {
            if (otherListener != null) {
                otherListener.syncing = false;
            }
        }
    }
}
