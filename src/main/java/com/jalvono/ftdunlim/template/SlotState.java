package com.jalvono.ftdunlim.template;

/**
 * id is a boxed Integer, null until assigned; index defaults to 0.
 */
public final class SlotState {
    public Integer id;
    public int index;
}
