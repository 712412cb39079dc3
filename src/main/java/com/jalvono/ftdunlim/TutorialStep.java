package com.jalvono.ftdunlim;

/**
 * Tutorial funnel steps that MainActivity reports when the tutorial popup is answered: the step
 * index in the tutorial funnel and its event key.
 */
public enum TutorialStep {
    GOTO_SETTINGS(20, "gotoSettings"),
    HIDE_FOUND_ACCEPTED(21, "hideFoundAccepted"),
    HIDE_FOUND_DECLINED(22, "hideFoundDeclined");

    public final int id;
    public final String stepName;

    TutorialStep(int id, String stepName) {
        this.id = id;
        this.stepName = stepName;
    }
}
