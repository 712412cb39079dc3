/*
 * Supplies an AdTemplate on demand through its single getData method.
 */
package com.jalvono.ftdunlim.template;

public interface DataProvider {
    AdTemplate getData();
}
