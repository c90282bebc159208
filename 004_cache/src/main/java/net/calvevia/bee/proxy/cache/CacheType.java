/*
 * Registry of cache back ends. Each entry has a lookup code, a sort order, a remote flag, a class
 * whose presence on the classpath shows the library is available, and the implementation class to
 * instantiate. The four built-in constants are collected into a map by code when the class loads,
 * and getType can add more entries. The builders read this registry to pick a back end, filtering
 * by the remote flag and sorting by order.
 */
package net.calvevia.bee.proxy.cache;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CacheType {

    public static final CacheType CAFFEINE = new CacheType("Caffeine", 1000, false, "com.github.benmanes.caffeine.cache.Cache", "net.calvevia.bee.proxy.cache.caffeine.CaffeineExpireCache");

    public static final CacheType GUAVA = new CacheType("guava", 2000, false, "com.google.common.cache.Cache", "net.calvevia.bee.proxy.cache.guava.GuavaExpireCache");

    public static final CacheType EHCACHE = new CacheType("ehcache", 3000, false, "org.ehcache.Cache", "net.calvevia.bee.proxy.cache.ehcache.EhcacheExpireCache");

    public static final CacheType REDIS = new CacheType("redis", 4000, true, "redis.clients.jedis.Jedis", "net.calvevia.bee.proxy.cache.redis.RedisExpireCache");

    /**
     * Keyed by code. Static initialisers run in textual order, so the four constants already exist
     * when the block below reads them by reflection.
     */
    private static final Map<String, CacheType> CACHES = new HashMap<>();

    // registers every public CacheType constant by its code
    static {
        for (Field field : CacheType.class.getFields()) {
            if (field.getType().equals(CacheType.class)) {
                try {
                    CacheType cacheType = (CacheType) field.get(CacheType.class);
                    CACHES.put(cacheType.code, cacheType);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String code;
    private final int order;
    private boolean isRemote;
    private String checkClass;
    private final String cacheClass;

    public static CacheType getType(String code, int order, boolean isRemote, String cacheClass) {
        // Registers a new type only when the code is unused, and reuses cacheClass as the class
        // checked for presence. An existing code returns the stored type and ignores the other
        // arguments.
        return CACHES.computeIfAbsent(code, v -> new CacheType(code, order, isRemote, cacheClass, cacheClass));
    }

    public static CacheType getTypeByCode(String code) {
        // Linear scan with a case-sensitive equals, so "caffeine" does not match the "Caffeine"
        // constant, and a null or unknown code yields null.
        for (CacheType cacheType : values()) {
            if (cacheType.code.equals(code)) {
                return cacheType;
            }
        }
        return null;
    }

    public static Collection<CacheType> values() {
        return CACHES.values();
    }

    public CacheType(String code, int order, boolean isRemote, String checkClass, String cacheClass) {
        this.code = code;
        this.order = order;
        this.isRemote = isRemote;
        this.checkClass = checkClass;
        this.cacheClass = cacheClass;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public String getCode() {
        return code;
    }

    public int getOrder() {
        return order;
    }

    public String getCheckClass() {
        return checkClass;
    }

    public String getCacheClass() {
        return cacheClass;
    }
}
