/*
 * Callback taking a single int; having one abstract method, it can be a lambda target.
 */
package com.jalvono.ftdunlim;

public interface IntCallback {
    void accept(int value);
}
