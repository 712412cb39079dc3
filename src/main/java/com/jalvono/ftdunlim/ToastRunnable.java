/*
 * Shows a count message through the activity's game state. Type 0 formats count into the
 * hints-count string, and any other type into the skips-count string. For example, type 0 with
 * count 4 shows the hints text with 4 filled in.
 */
package com.jalvono.ftdunlim;

public final class ToastRunnable implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final int count;

    public ToastRunnable(MainActivity activity, int count, int type) {
        this.type = type;
        this.activity = activity;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.activity.getApp().gameState.sendMessage(this.activity.getApp().gameState.getFormattedString(R.string.toast_hints_count, this.count));
                return;
            default:
                this.activity.getApp().gameState.sendMessage(this.activity.getApp().gameState.getFormattedString(R.string.toast_skips_count, this.count));
                return;
        }
    }
}
