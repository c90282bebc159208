/*
 * Builds an ExpireCache by reflection, calling create(int, int) on a cache builder class that is
 * loaded only when ClassUtils reports it present. The core code therefore needs that class only at
 * run time. Loaded Class objects are kept in a static map keyed by class name, so the class is
 * loaded once. Every lookup or invocation failure is raised as ClassException.
 */
package net.calvevia.bee.proxy.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.calvevia.bee.proxy.core.component.ExpireCache;
import net.calvevia.bee.proxy.core.exception.ClassException;

public class ComponentUtils {
    private static final String CACHE_BUILDER = "net.calvevia.bee.proxy.cache.builder.LocalCacheBuilder";
    private static final Map<String, Class<?>> CLASS_HASH_MAP = new HashMap<>();

    public static <K, V> ExpireCache<K, V> createSimpleCache(int expire, int maxSize) {
        if (ClassUtils.isPresent(CACHE_BUILDER)) {
            Class<?> aClass = CLASS_HASH_MAP.computeIfAbsent(CACHE_BUILDER, aClassPath -> {
                try {
                    return Class.forName(CACHE_BUILDER);
                } catch (ClassNotFoundException e) {
                    throw new ClassException("Class Not Found !");
                }
            });
            try {
                // The reflective result goes through CastUtils.cast to take the caller's
                // ExpireCache<K, V> type.
                return CastUtils.cast(aClass.getMethod("create", int.class, int.class)
                        .invoke(aClass, expire, maxSize));
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // A single ClassException covers all three reflection failures, including an
                // exception thrown inside create itself.
                throw new ClassException("Method Not Found !");
            }
        } else {
            throw new ClassException("Class Not Found !");
        }
    }
}
