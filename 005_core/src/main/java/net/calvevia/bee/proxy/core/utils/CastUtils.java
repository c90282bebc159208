/*
 * Unchecked cast whose target type is inferred at the call site; a wrong type fails only where the
 * result is used.
 */
package net.calvevia.bee.proxy.core.utils;

/**
 * 类型转换工具
 */
public class CastUtils {

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
