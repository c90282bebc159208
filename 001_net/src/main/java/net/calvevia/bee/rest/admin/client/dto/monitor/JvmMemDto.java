/*
 * Reads the running JVM's heap and non-heap memory once, in the constructor, from the platform
 * MemoryMXBean, so each instance is a point-in-time snapshot. Used is at most committed, and
 * committed is what the JVM holds from the OS. No non-heap maximum is captured.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * JVM堆及非堆内存(字节)
 */
public class JvmMemDto {
    private Long heapUsed;
    private Long heapCommitted;
    // 未设置上限时为-1
    private Long heapMax;
    private Long nonHeapUsed;
    private Long nonHeapCommitted;

    public JvmMemDto() {
        final MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heap = memoryMXBean.getHeapMemoryUsage();
        MemoryUsage nonHeap = memoryMXBean.getNonHeapMemoryUsage();
        this.heapUsed = heap.getUsed();
        this.heapCommitted = heap.getCommitted();
        // A heap usage share is used divided by max; for example, 256 MB of 1024 MB is 25%. This
        // holds only when max is not -1.
        this.heapMax = heap.getMax();
        this.nonHeapUsed = nonHeap.getUsed();
        this.nonHeapCommitted = nonHeap.getCommitted();
    }

    public Long getHeapUsed() {
        return heapUsed;
    }

    public Long getHeapCommitted() {
        return heapCommitted;
    }

    public Long getHeapMax() {
        return heapMax;
    }

    public Long getNonHeapUsed() {
        return nonHeapUsed;
    }

    public Long getNonHeapCommitted() {
        return nonHeapCommitted;
    }
}
