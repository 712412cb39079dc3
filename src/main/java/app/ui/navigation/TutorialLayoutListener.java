package app.ui.navigation;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.jalvono.ftdunlim.R;

import app.dialog2.TutorialDialog;

/**
 * The tutorial popup's layout pass (InsetsLayoutListener's mode 3): once laid out, the close view
 * is moved right by the step's x so that it points at its target, and the window takes the part
 * that does not fit.
 */
public final class TutorialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TutorialDialog owner;

    public TutorialLayoutListener(TutorialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        TutorialDialog tutorialDialog = this.owner;
        // Removed first so the adjustment runs once; otherwise each later layout pass
        // would add the offset to the close view again.
        tutorialDialog.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (tutorialDialog.step.gravity != Gravity.NO_GRAVITY) {
            Rect rect = new Rect();
            tutorialDialog.view.getGlobalVisibleRect(rect);
            View viewClose = tutorialDialog.view.findViewById(R.id.close_popup);
            // A popup that lets touches through (not modal) shows no close view.
            if (!tutorialDialog.modal) {
                viewClose.setVisibility(View.INVISIBLE);
            } else if (rect.width() * 0.86f > tutorialDialog.step.x) {
                viewClose.setX(viewClose.getX() + tutorialDialog.step.x);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                tutorialDialog.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Shift the dialog window by the part of the offset that does not fit
                int move = tutorialDialog.step.x - (int) (rect.width() * 0.86f);
                Window window = tutorialDialog.dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.x += move;
                window.setAttributes(params);
                // Example: width 500, x 480 gives move 50. The window shifts 50 and the close
                // view 430, for 480 in total.
                viewClose.setX(viewClose.getX() + tutorialDialog.step.x - move);
            }
        }
    }
}
