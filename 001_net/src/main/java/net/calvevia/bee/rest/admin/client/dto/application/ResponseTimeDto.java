/*
 * Response-time statistics for one URI, in milliseconds. It keeps a running total, a call count,
 * the average and maximum, and four latency buckets. The atomic counters are incremented in place
 * through their getters. time and maxTime are boxed Longs replaced through setters, so a total of
 * 900 over 3 calls yields 300 only once a caller sets it.
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 接口响应时间统计(毫秒)
 */
public class ResponseTimeDto {

    private String uri;

    private final AtomicLong total = new AtomicLong(0);

    private final AtomicLong all = new AtomicLong(0);

    /**
     * 平均耗时
     */
    private Long time = 0L;

    /**
     * Callers compare against this value and replace it; the field itself is not atomic.
     */
    private Long maxTime = 0L;

    private final AtomicLong lessTwoHundred = new AtomicLong(0);

    private final AtomicLong lessFiveHundred = new AtomicLong(0);

    private final AtomicLong lessOneThousand = new AtomicLong(0);

    private final AtomicLong greaterOneThousand = new AtomicLong(0);

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public AtomicLong getTotal() {
        return total;
    }

    public AtomicLong getAll() {
        return all;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(Long maxTime) {
        this.maxTime = maxTime;
    }

    public AtomicLong getLessTwoHundred() {
        return lessTwoHundred;
    }

    public AtomicLong getLessFiveHundred() {
        return lessFiveHundred;
    }

    public AtomicLong getLessOneThousand() {
        return lessOneThousand;
    }

    public AtomicLong getGreaterOneThousand() {
        return greaterOneThousand;
    }
}
