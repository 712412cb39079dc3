package com.jalvono.ftdunlim.template;

/**
 * value is a boxed Integer, null until assigned; index defaults to 0.
 */
public final class SlotState {
    public Integer value;
    public int index;
}
