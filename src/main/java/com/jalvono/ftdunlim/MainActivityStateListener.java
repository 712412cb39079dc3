package com.jalvono.ftdunlim;

import tooltip.Tooltip;
import tooltip.TooltipCallback;

/**
 * Keeps fabTooltipShown true while the tooltip is visible and false once it is dismissed.
 */
public final class MainActivityStateListener extends TooltipCallback {
    public final MainActivity activity;

    public MainActivityStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(Tooltip state) {
        this.activity.fabTooltipShown = false;
    }

    @Override
    public final void onShown(Tooltip state) {
        this.activity.fabTooltipShown = true;
    }
}
