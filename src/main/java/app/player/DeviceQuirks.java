/*
 * Sets IS_FIRE_TV once at class load: it is true only if MathUtils.MANUFACTURER matches one fixed
 * string and MathUtils.MODEL matches one of two others. The literals are compared first, so null
 * values give false.
 */
package app.player;

import util.MathUtils;

import base.DeviceConfig;

public abstract class DeviceQuirks implements DeviceConfig {
    public static final boolean IS_FIRE_TV;

    static {
        boolean isFireTv;
        if ("Amazon".equals(MathUtils.MANUFACTURER)) {
            String str = MathUtils.MODEL;
            if ("AFTM".equals(str) || "AFTB".equals(str)) {
                isFireTv = true;
            } else {
                isFireTv = false;
            }
        } else {
            isFireTv = false;
        }
        IS_FIRE_TV = isFireTv;
    }
}
