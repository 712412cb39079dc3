package com.jalvono.ftdunlim;

/**
 * EventBus event: toggles the banner-free state of the main activity (see
 * MainActivity.onMessageEvent(DisableBanners)).
 */
public final class DisableBanners {
}
