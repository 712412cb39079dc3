package executors;

import imageloader.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Thread pools of the image loader.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    /**
     * A fixed pool of threadPoolSize threads at the given priority; queueType 1 (LIFO) runs the
     * newest task first, any other the oldest.
     */
    public static ThreadPoolExecutor createExecutor(int threadPoolSize, int threadPriority, int queueType) {
        BlockingQueue<Runnable> queue = queueType == 1 ? new LifoBlockingDeque() : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue,
                new NamedThreadFactory(threadPriority, "uil-pool-"));
    }

    /** A deque whose offers go to the front, so the pool takes the newest task first. */
    static final class LifoBlockingDeque extends LinkedBlockingDeque<Runnable> {
        @Override
        public boolean offer(Runnable runnable) {
            return super.offerFirst(runnable);
        }
    }
}
