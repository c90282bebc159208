/*
 * Aggregated timing for one monitored method: its identity (class, method, level), average and
 * maximum time, and call and error counts. The counts are AtomicLong and are incremented in place
 * through their getters. time and maxTime are boxed Longs replaced through setters; they start at
 * 0 rather than null, so readers can compare them without a null check.
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.util.concurrent.atomic.AtomicLong;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;

/**
 * 方法耗时统计：平均、最大耗时，调用及异常次数
 */
public class MethodMonitorTimeDto {

    private String className;

    private String methodName;

    private DynamicAdvice.LevelType levelType;

    /**
     * Callers compute this value and set it; nothing here derives it from count.
     */
    private Long time = 0L;

    private Long maxTime = 0L;

    private final AtomicLong count = new AtomicLong(0);

    private final AtomicLong errorCount = new AtomicLong(0);

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public DynamicAdvice.LevelType getLevelType() {
        return levelType;
    }

    public void setLevelType(DynamicAdvice.LevelType levelType) {
        this.levelType = levelType;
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

    public AtomicLong getCount() {
        return count;
    }

    public AtomicLong getErrorCount() {
        return errorCount;
    }
}
