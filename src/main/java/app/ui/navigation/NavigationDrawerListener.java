/*
 * Handles drawer events only for its own NavigationView; events for other views and slide updates
 * are ignored. On open it posts a pg task built from the view's y helper. On close it releases the
 * helper's callback and, when u is set and t is nonzero, resets t to 0 and calls c with the
 * current size.
 */
package app.ui.navigation;

import android.view.View;

import com.velvovik.adapters.exchange.rendering.utils.url.action.b_2;
import com.google.android.material.navigation.NavigationView;
import com.inmobi.media.pg;

import drawer.DrawerStateListener;
import callback.ViewClickCallback;

import j$.util.Objects;

public final class NavigationDrawerListener implements DrawerStateListener {

    public final NavigationView navigationView;

    public NavigationDrawerListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onSlide(float slideOffset) {
    }

    @Override
    public void onOpened(View view) {
        if (view == navigationView) {
            b_2 backHelper = navigationView.y;
            // Fails at once with NullPointerException if y is null, before any task is posted.
            Objects.requireNonNull(backHelper);
            // post defers the task to a later pass of the view's message queue instead of running
            // it inside the open callback.
            view.post(new pg(backHelper, 28));
        }
    }

    @Override
    public void onClosed(View view) {
        if (view == navigationView) {
            b_2 backHelper = navigationView.y;
            ViewClickCallback callback = (ViewClickCallback) backHelper.c;
            // A null callback is skipped, so closing before a callback is set does nothing here.
            if (callback != null) {
                callback.release((View) backHelper.e);
            }
            // The reset runs only while t is nonzero, so repeated closes do not call c again.
            if (navigationView.u && navigationView.t != 0) {
                navigationView.t = 0;
                navigationView.c(navigationView.getWidth(), navigationView.getHeight());
            }
        }
    }
}
