/*
 * Empty interface; implementing it adds only the type, no methods.
 */
package com.jalvono.ftdunlim.template;

public interface Observer {}
