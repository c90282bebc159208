/*
 * Tracks one monitored class by its full name, together with its last call time and a queue of
 * recent call chains. Each chain is a list of MethodTimeDto events, and the queue is created with
 * QUEUE_SIZE (20).
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.util.Date;
import java.util.List;

import net.calvevia.bee.rest.admin.client.utils.LimitQueue;

/**
 * 被监控的方法，保留最近的调用链
 */
public class MonitorMethodTimeDto {

    private static final int QUEUE_SIZE = 20;

    private String fullClassName;

    private Date lastTime;

    private final LimitQueue<List<MethodTimeDto>> queue = new LimitQueue<>(QUEUE_SIZE);

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public LimitQueue<List<MethodTimeDto>> getQueue() {
        return queue;
    }
}
