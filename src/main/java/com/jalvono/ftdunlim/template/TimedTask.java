/*
 * Unit of work exposing an integer state and a run method.
 */
package com.jalvono.ftdunlim.template;

public interface TimedTask {
    int getState();

    void run();
}
