/*
 * Carries the delay in seconds and the repeat flag for an inactivity notification. Both are fixed
 * by the constructor and change afterwards only through the two debug setters below.
 */
package com.jalvono.common.notification;

import com.jalvono.common.IMarkerGsonSerializable;

public class InactivityNotificationData implements IMarkerGsonSerializable {

    private long delaySec;
    private boolean repeat;

    public InactivityNotificationData(long delaySec, boolean repeat) {
        this.repeat = repeat;
        this.delaySec = delaySec;
    }

    public void ___FOR_DEBUG_setDelaySec(long delaySec) {
        this.delaySec = delaySec;
    }

    public void ___FOR_DEBUG_setDelaySecAndRepeat(long delaySec, boolean repeat) {
        this.repeat = repeat;
        this.delaySec = delaySec;
    }

    public long getDelaySec() {
        return delaySec;
    }

    public boolean isRepeat() {
        return repeat;
    }

}
