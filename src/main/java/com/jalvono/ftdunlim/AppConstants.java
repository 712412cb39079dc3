package com.jalvono.ftdunlim;

/**
 * The steps of the first-start funnel that MainActivity reports (sendFunnelWithMap): each has its
 * step index in the funnel, its event key and the event type it is sent with. The welcome dialog's
 * steps sit beside its privacy-link visit (index 35, "wdVisitPP", type 2).
 */
public enum AppConstants {
    NEW(1, "new", 1),
    FIRST_START(2, "firstStart", 1),
    WELCOME_CALL(33, "wdCall", 2),
    PRIVACY_DIALOG_FUNNEL(34, "wdShow", 2),
    EMULATOR_NEW(36, "wdEmulNew", 2),
    CONSENT_FUNNEL(37, "wdAccept", 2),
    HOME_ACCEPT(40, "homeAccept", 2);

    public final int funnelId;
    public final String stepName;
    public final int version;

    AppConstants(int funnelId, String stepName, int version) {
        this.funnelId = funnelId;
        this.stepName = stepName;
        this.version = version;
    }
}
