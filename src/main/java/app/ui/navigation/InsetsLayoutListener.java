/*
 * One global-layout listener serves four kinds of owner, chosen by mode. Mode 0 sets a
 * NavigationView's inset foregrounds and top padding from its position on screen. Mode 1 re-shows
 * or dismisses a cascading menu, and mode 2 does the same for a list popup, depending on whether
 * the anchor is still shown. Any other mode positions a tutorial dialog's close button once. The
 * owner is cast by mode, so a mismatched pair throws ClassCastException.
 */
package app.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.navigation.NavigationView;

import navmenu.InsetsPaddingHolder;
import navmenu.WindowRectUtils;

import java.util.ArrayList;
import java.util.Iterator;

import menupopup.CascadingMenuEntry;
import menupopup.CascadingMenuPopup;
import menupopup.ListMenuPopup;

import app.R;
import app.dialog2.TutorialDialog;

public final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final Object owner;

    public InsetsLayoutListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        switch (this.mode) {
            case 0:
                NavigationView navigation = (NavigationView)this.owner;
                navigation.getLocationOnScreen(navigation.m);
                // getLocationOnScreen fills m with x then y; a y of 0 means the view starts at the
                // top of the screen.
                boolean hasTopInset = navigation.m[1] == 0;
                InsetsPaddingHolder menuPresenter = navigation.j;
                // Padding is recomputed only when the flag flips, so repeated layout passes in the
                // same position leave it untouched.
                if (menuPresenter.behindStatusBar != hasTopInset) {
                    menuPresenter.behindStatusBar = hasTopInset;
                    int topPadding;
                    // Top padding applies only when the header has no children; any header child
                    // forces 0. The bottom padding is kept as it was.
                    if (menuPresenter.headerContainer.getChildCount() <= 0 && menuPresenter.behindStatusBar) {
                        topPadding = menuPresenter.topInsetPadding;
                    } else {
                        topPadding = 0;
                    }

                    View contentView = menuPresenter.contentView;
                    contentView.setPadding(0, topPadding, 0, contentView.getPaddingBottom());
                }
                navigation.setDrawTopInsetForeground(hasTopInset && navigation.p);
                boolean isRtl = navigation.getLayoutDirection() == 1;
                int x = navigation.m[0];
                // The left edge counts as cut when the view starts at x 0 or its right edge sits
                // at 0; for example, a width of 300 at x -300 gives -300 + 300 = 0.
                boolean isLeftCut = x == 0 || navigation.getWidth() + x == 0;
                boolean isRightCut = isRtl ? navigation.s : navigation.r;
                navigation.setDrawLeftInsetForeground(isLeftCut && isRightCut);
                Activity activity = null;
                Context context = navigation.getContext();

                // Walk the context wrappers up to the hosting activity, if any
                while(context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity)context;
                        break;
                    }

                    context = ((ContextWrapper)context).getBaseContext();
                }

                if (activity != null) {
                    Rect bounds = WindowRectUtils.getWindowBounds(activity);

                    // True when the view's bottom meets the window bottom; for example, with a
                    // window height of 2000, a view height of 1900 and y 100, 2000 - 1900 == 100.
                    boolean isNotchedRotation = bounds.height() - navigation.getHeight() == navigation.m[1];
                    // True when the navigation bar colour has any opacity, that is, when its alpha
                    // is not 0.
                    boolean isTransparentNavbar = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                    navigation.setDrawBottomInsetForeground(
                            isNotchedRotation && isTransparentNavbar && navigation.q
                    );
                    // True when the view starts at the window's right edge, or when its right edge
                    // (x + width) equals the window width.
                    boolean isNotchedRotationOrLandscape = bounds.width() == navigation.m[0]
                            || bounds.width() - navigation.getWidth() == navigation.m[0];
                    boolean isRightCut2 = isRtl ? navigation.r : navigation.s;
                    navigation.setDrawRightInsetForeground(
                            isNotchedRotationOrLandscape && isRightCut2
                    );
                }
                break;
            case 1:
                CascadingMenuPopup cascadingMenu = (CascadingMenuPopup)this.owner;
                ArrayList<CascadingMenuEntry> items = cascadingMenu.entries;
                // Popups are touched only when the menu is showing, has at least one entry and its
                // first entry is not modal.
                if (cascadingMenu.isShowing() && items.size() > 0
                        && !items.get(0).popupWindow.isModal()) {
                    View anchor = cascadingMenu.anchorView;
                    // While the anchor is visible, every entry's popup gets show() again after
                    // each layout pass; if the anchor is gone or hidden, the whole menu is
                    // dismissed.
                    if (anchor != null && anchor.isShown()) {
                        Iterator<CascadingMenuEntry> iterator = items.iterator();

                        while (iterator.hasNext()) {
                            iterator.next().popupWindow.show();
                        }
                    } else {
                        cascadingMenu.dismiss();
                    }
                }
                break;
            case 2:
                ListMenuPopup listMenuPopup = (ListMenuPopup)this.owner;
                // Same rule as the cascading case, applied to the single popup window.
                if (listMenuPopup.isShowing() && !listMenuPopup.popupWindow.isModal()) {
                    View anchor = listMenuPopup.anchorView;
                    if (anchor != null && anchor.isShown()) {
                        listMenuPopup.popupWindow.show();
                    } else {
                        listMenuPopup.dismiss();
                    }
                }
                break;
            default:
                TutorialDialog tutorialDialog = (TutorialDialog)this.owner;
                // The listener removes itself first, so positioning runs only on the first layout
                // pass after registration.
                tutorialDialog.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Steps with NO_GRAVITY skip all positioning.
                if (tutorialDialog.step.gravity != Gravity.NO_GRAVITY) {
                    Rect rect = new Rect();
                    tutorialDialog.view.getGlobalVisibleRect(rect);
                    View viewClose = tutorialDialog.view.findViewById(R.id.close_popup);
                    // INVISIBLE hides the close button but keeps the space it takes up in the
                    // layout.
                    if (tutorialDialog.outsideTouchable) {
                        viewClose.setVisibility(View.INVISIBLE);
                    } else if (rect.width() * 0.86f > tutorialDialog.step.offsetX) {
                        viewClose.setX(viewClose.getX() + tutorialDialog.step.offsetX);
                    } else {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        tutorialDialog.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Shift the dialog window by the part of the offset that does not fit
                        int move = tutorialDialog.step.offsetX - (int) (rect.width() * 0.86f);
                        Window window = tutorialDialog.dialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        // With a width of 500 and an offsetX of 500, move is 500 - 430 = 70. The
                        // window moves 70 and the button moves the remaining 430.
                        params.x += move;
                        window.setAttributes(params);
                        viewClose.setX(viewClose.getX() + tutorialDialog.step.offsetX - move);
                    }
                }

        }

    }
}
