/*
 * A node in a call-chain tree: class, method, level, start time, elapsed time and call type, with
 * nested calls held in children. The children list is final and starts empty, so the tree is built
 * by adding to getChildren() rather than replacing the list. A leaf has an empty list, never null.
 */
package net.calvevia.bee.rest.admin.client.dto.application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;

/**
 * 调用链节点
 */
public class ResponseMethodTimeDto {

    private String className;

    private String methodName;

    private DynamicAdvice.LevelType levelType;

    private Date requestTime;

    /**
     * Boxed and null until set, unlike the zero-initialised times in the aggregate DTOs.
     */
    private Long time;

    private DynamicAdvice.CallType type;

    /**
     * Each element is itself a node that can hold its own children, so the depth of the tree is
     * unbounded.
     */
    private final List<ResponseMethodTimeDto> children = new ArrayList<>();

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

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public DynamicAdvice.CallType getType() {
        return type;
    }

    public void setType(DynamicAdvice.CallType type) {
        this.type = type;
    }

    public List<ResponseMethodTimeDto> getChildren() {
        return children;
    }
}
