package com.jalvono.ftdunlim;

/**
 * EventBus event: the main activity is to be recreated (for example after a language change).
 */
public final class RecreateEvent {
}
