/*
 * One event in a method call trace. It records the method and class, the level, whether it was an
 * entry, return or exception, the moment it happened, and an affected-row count. The event is
 * filled through setters.
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.lang.reflect.Method;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;

/**
 * 一次方法调用记录(进入、返回或异常)
 */
public class MethodTimeDto {

    private Method method;

    /**
     * Stored apart from method, so it need not equal the method's declaring class.
     */
    private Class<?> classZ;

    private DynamicAdvice.LevelType level;

    private DynamicAdvice.CallType callType;

    /**
     * Boxed and null until set, so code that computes a duration from two events must check both
     * values.
     */
    private Long timestamp;

    /**
     * 影响行数
     */
    private Long row;

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Class<?> getClassZ() {
        return classZ;
    }

    public void setClassZ(Class<?> classZ) {
        this.classZ = classZ;
    }

    public DynamicAdvice.LevelType getLevel() {
        return level;
    }

    public void setLevel(DynamicAdvice.LevelType level) {
        this.level = level;
    }

    public DynamicAdvice.CallType getCallType() {
        return callType;
    }

    public void setCallType(DynamicAdvice.CallType callType) {
        this.callType = callType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getRow() {
        return row;
    }
}
