/*
 * Bundles two deferred actions in one Runnable, chosen by kind at construction. One is a level
 * load built from a fragment, a level pick and two ints. The other is a fling that moves a zoom
 * handler's matrix from an OverScroller and reposts itself every animation frame until the
 * scroller stops, keeping the last position in x and y.
 */
package com.jalvono.ftdunlim;

import android.content.Context;
import android.widget.OverScroller;

import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import levels.LevelPick;
import store.AppHolder;
import zoom.ZoomAttacher;

/**
 * Runs one of two actions chosen by kind: 0 loads a picked level, 2 steps an OverScroller fling.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * For kind 0, x is passed straight to loadLevel and y is the pick index; for kind 2 both hold
     * the previous scroller position.
     */
    public int x;
    public final Object extra;
    public int y;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GameFragment fragment = (GameFragment) target;
                GameController controller = (GameController) fragment.getData();
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setNBOUserNotifiedAboutPlayForFreeLockedLevels(true);
                ((GameApplication) controller.gameState).saveGameParams();
                fragment.loadLevel(x, ((LevelPick) extra).getLevelId(y), false, false);
                break;
            }
            case 2: {
                ZoomAttacher handler = (ZoomAttacher) target;
                OverScroller scroller = (OverScroller) extra;
                if (!scroller.isFinished() && scroller.computeScrollOffset()) {
                    int currX = scroller.getCurrX();
                    int currY = scroller.getCurrY();
                    // Translates by the step since the last frame, not to the absolute position:
                    // last x 100 and current x 90 move the matrix by +10.
                    handler.transformMatrix.postTranslate(x - currX, y - currY);
                    handler.applyMatrix();
                    x = currX;
                    y = currY;
                    // The chain ends on the first frame where the scroller is finished or
                    // computeScrollOffset returns false.
                    handler.imageView.postOnAnimation(this);
                }
                break;
            }
            default:
                break;
        }
    }

    public ActionRunnable(GameFragment target, int x, LevelPick extra, int index) {
        this.kind = 0;
        this.target = target;
        this.x = x;
        this.extra = extra;
        this.y = index;
    }

    public ActionRunnable(ZoomAttacher target, Context context) {
        this.kind = 2;
        this.target = target;
        // x and y stay 0 here, so the first frame's delta is measured from whatever they hold when
        // run starts.
        this.extra = new OverScroller(context);
    }
}
