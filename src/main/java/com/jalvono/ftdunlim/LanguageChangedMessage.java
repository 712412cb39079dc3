package com.jalvono.ftdunlim;

/**
 * EventBus event: the player chose another language in the settings.
 */
public final class LanguageChangedMessage {
}
