/*
 * Finds an argument of a given type among a mapper call's parameters, whether it was passed alone
 * or inside a parameter map.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

import java.util.Map;

public class ClassUtils {

    /**
     * 从mapper参数中找出指定类型的参数: 参数本身是该类型时返回参数, 否则取参数Map中第一个该类型的值
     *
     * @param parameter mapper参数
     * @param type      类型
     * @return 找不到时为null
     */
    public static <T> T findObjectFromParams(Object parameter, Class<T> type) {
        if (type.isInstance(parameter)) {
            return type.cast(parameter);
        }
        if (parameter instanceof Map) {
            // When several map values have the type, the map's iteration order decides which one
            // is returned.
            for (Object value : ((Map<?, ?>) parameter).values()) {
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
            }
        }
        return null;
    }
}
