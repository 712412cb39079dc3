package com.jalvono.ftdunlim.template;

import payloads.EventPayload;

/**
 * Accepts tasks and receives an integer result with its EventPayload.
 */
public interface ResultHandler {
    void addTask(TimedTask task);

    void onResult(int result, EventPayload response);
}
