package com.jalvono.ftdunlim;

/**
 * EventBus event: the settings screen opened from gameplay has resumed.
 */
public final class SettingsFragmentOnResumeMessage {
}
