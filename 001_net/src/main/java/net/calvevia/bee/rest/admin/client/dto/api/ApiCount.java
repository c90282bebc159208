/*
 * Accumulates per-API call statistics. The four counters are AtomicLong, so concurrent requests
 * can increment them without locks, mutating them in place through the getters. The max and avg
 * fields are plain longs set from outside, and nothing in this class keeps them consistent with
 * the counters.
 */
package net.calvevia.bee.rest.admin.client.dto.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 接口调用统计：调用次数、service/db调用次数及db行数
 */
public class ApiCount {

    private final AtomicLong restCount = new AtomicLong(0);

    private final AtomicLong serviceCount = new AtomicLong(0);

    private final AtomicLong dbCount = new AtomicLong(0);

    private final AtomicLong dbRow = new AtomicLong(0);

    /**
     * A plain long written only through its setter; any comparison against the current maximum is
     * done by the caller.
     */
    private long maxServiceCount;

    private long maxDbCount;

    private long maxDbRow;

    private long avgServiceCount;

    private long avgDbCount;

    private long avgDbRow;

    /**
     * Returns the live counter itself, so calling incrementAndGet on the result updates this
     * object.
     */
    public AtomicLong getRestCount() {
        return restCount;
    }

    public AtomicLong getServiceCount() {
        return serviceCount;
    }

    public AtomicLong getDbCount() {
        return dbCount;
    }

    public AtomicLong getDbRow() {
        return dbRow;
    }

    public long getMaxServiceCount() {
        return maxServiceCount;
    }

    public void setMaxServiceCount(long maxServiceCount) {
        this.maxServiceCount = maxServiceCount;
    }

    public long getMaxDbCount() {
        return maxDbCount;
    }

    public void setMaxDbCount(long maxDbCount) {
        this.maxDbCount = maxDbCount;
    }

    public long getMaxDbRow() {
        return maxDbRow;
    }

    public void setMaxDbRow(long maxDbRow) {
        this.maxDbRow = maxDbRow;
    }

    public long getAvgServiceCount() {
        return avgServiceCount;
    }

    public void setAvgServiceCount(long avgServiceCount) {
        this.avgServiceCount = avgServiceCount;
    }

    public long getAvgDbCount() {
        return avgDbCount;
    }

    public void setAvgDbCount(long avgDbCount) {
        this.avgDbCount = avgDbCount;
    }

    public long getAvgDbRow() {
        return avgDbRow;
    }

    public void setAvgDbRow(long avgDbRow) {
        this.avgDbRow = avgDbRow;
    }
}
