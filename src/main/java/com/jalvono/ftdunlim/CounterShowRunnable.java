/*
 * Shows a hint and value label pair and fills the value from the owning fragment. Mode 0 shows the
 * first counter's count, and any other mode shows the skips reported by the skip controller.
 * Exceptions from the views or the owner are swallowed, which silently stops the update partway.
 */
package com.jalvono.ftdunlim;

import android.view.View;
import android.widget.TextView;

public final class CounterShowRunnable implements Runnable {
    public final int mode;
    public final GameFragment owner;
    public final TextView hintView;
    public final TextView valueView;

    public CounterShowRunnable(GameFragment owner, TextView hintView, TextView valueView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.hintView = hintView;
        this.valueView = valueView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TextView value = valueView;
                try {
                    hintView.setVisibility(View.VISIBLE);
                    value.setVisibility(View.VISIBLE);
                    // Concatenating with an empty string turns the number into its decimal text,
                    // so 3 becomes "3".
                    value.setText("" + owner.firstCounter.getCount());
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                TextView value = valueView;
                try {
                    hintView.setVisibility(View.VISIBLE);
                    value.setVisibility(View.VISIBLE);
                    value.setText("" + owner.skipController.getSkipsLeft());
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
