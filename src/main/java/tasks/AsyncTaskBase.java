/*
 * Runs a subclass's doInBackground on a shared worker pool after the optional host step. It then
 * posts the result through a main-looper Handler, so onTaskDone runs on the main thread whenever a
 * config is given.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background job: start() runs the host's work and doInBackground on a worker thread, then
 * reports the result to the config on the main thread.
 */
public abstract class AsyncTaskBase {

    /**
     * One cached pool serves every task: idle threads are reused and new ones made when all are
     * busy, so started tasks run side by side in no fixed order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public final TaskHost host;
    public final TaskConfig config;
    public final Object[] params;

    public AsyncTaskBase(TaskHost host, TaskConfig config, Object[] params) {
        this.host = host;
        this.config = config;
        this.params = params;
    }

    public abstract Object doInBackground(Object[] params);

    public final void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (host != null) {
                    host.runInBackground();
                }
                // If host or doInBackground throws, this run ends on the worker thread and
                // onTaskDone is not posted.
                final Object result = doInBackground(params);
                if (config != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            config.onTaskDone(result);
                        }
                    });
                }
            }
        });
    }
}
