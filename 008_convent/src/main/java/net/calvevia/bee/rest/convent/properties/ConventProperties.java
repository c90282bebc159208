/*
 * Holds the settings Spring Boot binds from keys under spring.messages.convent, with nullable and
 * empty both defaulting to true.
 */
package net.calvevia.bee.rest.convent.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 统一返回配置
 */
@ConfigurationProperties(prefix = "spring.messages.convent")
public class ConventProperties {

    /**
     * 是否返回null字段, false时忽略null字段
     */
    private boolean nullable = true;

    /**
     * 是否返回空字段, false时忽略空字段
     */
    private boolean empty = true;

    /**
     * 不包装返回值的URL (Ant风格)
     */
    private String[] ignoreUrl;

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Returns null unless ignore URLs are configured, so callers must handle null.
     */
    public String[] getIgnoreUrl() {
        return ignoreUrl;
    }

    /**
     * Stores the array as passed, without copying it, so later changes to that array show through
     * this getter.
     */
    public void setIgnoreUrl(String[] ignoreUrl) {
        this.ignoreUrl = ignoreUrl;
    }
}
