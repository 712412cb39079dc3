package com.jalvono.ftdunlim.template;

import responses.Response;

/**
 * Accepts tasks and receives an integer result with its Response.
 */
public interface ResultHandler {
    void addTask(TimedTask task);

    void onResult(int result, Response response);
}
