/*
 * Thread factory that gives a pool's threads the creator's thread group, a fixed priority and
 * sequential names.
 */
package imageloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Shared by all factories, so each new factory takes the next pool number. The first one with
     * prefix uil-pool-d- names its threads uil-pool-d-1-thread-1, uil-pool-d-1-thread-2 and so on.
     */
    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber;
    public final String namePrefix;
    public final int priority;

    public NamedThreadFactory(int priority, String threadNamePrefix) {
        this.threadNumber = new AtomicInteger(1);
        this.priority = priority;
        // Threads join the group of whichever thread created the factory.
        group = Thread.currentThread().getThreadGroup();
        namePrefix = new StringBuilder(threadNamePrefix).append(poolNumber.getAndIncrement()).append("-thread-")
                .toString();
    }

    @Override
    public Thread newThread(Runnable r) {
        String name = namePrefix + threadNumber.getAndIncrement();
        // A stack size of 0 requests no particular size.
        Thread t = new Thread(group, r, name, 0);
        // A thread that inherits daemon status is made non-daemon.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        t.setPriority(priority);
        return t;
    }
}
