/*
 * A background task that does no work: it hands the base class an empty argument array, and its
 * background step returns null.
 */
package com.jalvono.ftdunlim;

import tasks.AsyncTaskBase;
import tasks.TaskConfig;
import tasks.TaskHost;

public final class EmptyAsyncTask extends AsyncTaskBase {
    public EmptyAsyncTask(TaskHost host, TaskConfig config) {
        super(host, config, new Void[0]);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return null;
    }
}
