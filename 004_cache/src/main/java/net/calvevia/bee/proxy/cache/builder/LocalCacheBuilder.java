/*
 * Builds an in-process cache by reflectively instantiating a non-remote CacheType implementation,
 * and falls back to DefaultExpireCache when none can be created. Settings come from the fluent
 * setters, properties fill any left unset, and unset limits become Integer.MAX_VALUE. Selection
 * tries the type named by code first, then every non-remote type in ascending order, then the
 * map-based default.
 */
package net.calvevia.bee.proxy.cache.builder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.stream.Collectors;

import net.calvevia.bee.proxy.cache.BaseCache;
import net.calvevia.bee.proxy.cache.CacheLoading;
import net.calvevia.bee.proxy.cache.CacheRemovalListener;
import net.calvevia.bee.proxy.cache.CacheType;
import net.calvevia.bee.proxy.cache.ExpireCache;
import net.calvevia.bee.proxy.cache.map.DefaultExpireCache;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.ClassUtils;
import net.calvevia.bee.proxy.core.utils.PropertiesUtils;

public class LocalCacheBuilder<K, V> extends BaseCacheBuilder<LocalCacheBuilder<K, V>, K, V> {

    public static final String MAX_SIZE_KEY = "maxSize";
    public static final String CALLBACK_KEY = "callback";

    /**
     * Optional CacheType code. A null or unknown code goes straight to the ordered scan.
     */
    private String code;
    private int maxSize;
    private CacheRemovalListener<K, V> callback;

    public LocalCacheBuilder() {
    }

    public LocalCacheBuilder(String code) {
        this.code = code;
    }

    public LocalCacheBuilder<K, V> maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public LocalCacheBuilder<K, V> callback(CacheRemovalListener<K, V> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public ExpireCache<K, V> build() {
        BaseCache<K, V> cache = null;
        loadParameters();
        CacheType type = CacheType.getTypeByCode(code);
        // The named type is tried only if its check class is on the classpath. A failure here is
        // printed, and the scan below still runs.
        if (type != null && ClassUtils.isPresent(type.getCheckClass())) {
            try {
                Class<?> classZ = Class.forName(type.getCacheClass());
                Constructor<?> constructor = classZ.getConstructor(int.class, int.class, CacheRemovalListener.class, CacheLoading.class);
                cache = CastUtils.cast(constructor.newInstance(this.expire, this.maxSize, this.callback, this.cacheLoading));
            } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (cache == null) {
            // With the built-in types this tries Caffeine (1000), then guava (2000), then ehcache
            // (3000). It stops at the first whose library is present and whose four-argument
            // constructor succeeds.
            for (CacheType value : CacheType.values().stream().filter(cacheType -> !cacheType.isRemote()).sorted(Comparator.comparingInt(CacheType::getOrder)).collect(Collectors.toList())) {
                if (ClassUtils.isPresent(value.getCheckClass())) {
                    try {
                        Class<?> classZ = Class.forName(value.getCacheClass());
                        Constructor<?> constructor = classZ.getConstructor(int.class, int.class, CacheRemovalListener.class, CacheLoading.class);
                        cache = CastUtils.cast(constructor.newInstance(this.expire, this.maxSize, this.callback, this.cacheLoading));
                        break;
                    } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (cache == null) {
            // Last resort, needing no external library.
            cache = new DefaultExpireCache<>(this.expire < 1 ? Integer.MAX_VALUE : this.expire, this.maxSize < 1 ? Integer.MAX_VALUE : this.maxSize, this.callback, this.cacheLoading);
        }
        // Overwrites these fields on whichever cache was built, so the BaseCache getters report
        // the resolved values whatever the constructor kept.
        cache.setCacheLoading(cacheLoading);
        cache.setExpire(expire);
        cache.setProperties(properties);
        return cache;
    }

    /**
     * Builder values win, because a property is read only while its field is unset (below 1 or
     * null). Example: expire(0) with property expire=5000 gives 5000, and with no property it
     * becomes Integer.MAX_VALUE. This must run before any constructor call so the resolved values
     * are passed in.
     */
    private void loadParameters() {
        if (properties != null) {
            if (this.expire < 1 && properties.containsKey(EXPIRE_KEY)) {
                this.expire = PropertiesUtils.getProperty(properties, EXPIRE_KEY, this.expire);
            }
            if (this.maxSize < 1 && properties.containsKey(MAX_SIZE_KEY)) {
                this.maxSize = PropertiesUtils.getProperty(properties, MAX_SIZE_KEY, this.maxSize);
            }
            if (this.callback == null && properties.containsKey(CALLBACK_KEY)) {
                this.callback = CastUtils.cast(PropertiesUtils.getProperty(properties, CALLBACK_KEY, CacheRemovalListener.class));
            }
            if (this.cacheLoading == null && properties.containsKey(LOADING_KEY)) {
                this.cacheLoading = CastUtils.cast(PropertiesUtils.getProperty(properties, LOADING_KEY, CacheLoading.class));
            }
        }
        if (this.expire < 1) {
            this.expire = Integer.MAX_VALUE;
        }
        if (this.maxSize < 1) {
            this.maxSize = Integer.MAX_VALUE;
        }
    }

    /**
     * 创建本地缓存（供ComponentUtils.createSimpleCache反射调用）
     *
     * @param expire  过期时间（毫秒）
     * @param maxSize 最大缓存数
     * @return 缓存对象
     */
    public static <K, V> ExpireCache<K, V> create(int expire, int maxSize) {
        // Passes no code, so selection is the ordered scan or the default.
        return new LocalCacheBuilder<K, V>().expire(expire).maxSize(maxSize).build();
    }

}
