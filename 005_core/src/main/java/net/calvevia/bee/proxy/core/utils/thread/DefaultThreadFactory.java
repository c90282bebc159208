/*
 * Creates daemon threads named prefix-1, prefix-2 and so on, so these threads never keep the JVM
 * alive on their own.
 */
package net.calvevia.bee.proxy.core.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 守护线程工厂, 线程名称为 prefix-N
 */
public class DefaultThreadFactory implements ThreadFactory {

    /**
     * Shared counter starting at 1; getAndIncrement keeps numbers unique when threads are created
     * concurrently.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public DefaultThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
