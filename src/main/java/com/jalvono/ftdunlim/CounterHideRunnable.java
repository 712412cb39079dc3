/*
 * Hides a hint label and its value label and clears the value text; both switch branches do
 * identical work and swallow any exception.
 */
package com.jalvono.ftdunlim;

import android.view.View;
import android.widget.TextView;

public final class CounterHideRunnable implements Runnable {
    public final int mode;
    public final TextView hintView;
    public final TextView valueView;

    /**
     * mode only picks a switch branch; any value other than 0 goes to the default branch.
     */
    public CounterHideRunnable(TextView hintView, TextView valueView, int mode) {
        this.mode = mode;
        this.hintView = hintView;
        this.valueView = valueView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TextView value = valueView;
                // All three calls share one try block, so a failure on the first leaves the other
                // two undone.
                try {
                    hintView.setVisibility(View.INVISIBLE);
                    value.setVisibility(View.INVISIBLE);
                    value.setText("");
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                TextView value = valueView;
                try {
                    hintView.setVisibility(View.INVISIBLE);
                    value.setVisibility(View.INVISIBLE);
                    value.setText("");
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
