/*
 * Builds a cache backed by a remote store by reflectively constructing a remote CacheType
 * implementation with the builder's properties. The key constants declared here are not read in
 * this class, because the properties object is handed to the implementation's constructor whole.
 * After loadParameters resolves expiry and loader, build either tries the single type named by
 * code or scans remote types by order. It throws when nothing can be created.
 */
package net.calvevia.bee.proxy.cache.builder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Collectors;

import net.calvevia.bee.proxy.cache.BaseCache;
import net.calvevia.bee.proxy.cache.CacheLoading;
import net.calvevia.bee.proxy.cache.CacheType;
import net.calvevia.bee.proxy.cache.ExpireCache;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.ClassUtils;
import net.calvevia.bee.proxy.core.utils.PropertiesUtils;

public class RemoteCacheBuilder<K, V> extends BaseCacheBuilder<RemoteCacheBuilder<K, V>, K, V> {

    public static final String HOST_KEY = "host";
    public static final String PORT_KEY = "port";
    public static final String TIME_OUT_KEY = "timeout";
    public static final String PASSWORD_KEY = "password";
    public static final String DATABASE_KEY = "database";
    public static final String MAX_TOTAL_KEY = "maxTotal";
    public static final String MAX_IDLE_KEY = "maxIdle";

    private String code;

    public RemoteCacheBuilder() {
    }

    public RemoteCacheBuilder(String code) {
        this.code = code;
    }

    @Override
    public ExpireCache<K, V> build() {
        loadParameters();
        CacheType type = CacheType.getTypeByCode(code);
        // A known code is tried alone. If its library is missing or construction fails, no
        // fallback scan runs and the exception below is thrown.
        if (type != null) {
            if (ClassUtils.isPresent(type.getCheckClass())) {
                try {
                    return create(type);
                } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException |
                         IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Only reached for a null or unknown code. With the built-ins this is just redis
            // (4000), which needs the Jedis class to be present.
            for (CacheType value : CacheType.values().stream().filter(CacheType::isRemote).sorted(Comparator.comparingInt(CacheType::getOrder)).collect(Collectors.toList())) {
                if (ClassUtils.isPresent(value.getCheckClass())) {
                    try {
                        return create(value);
                    } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException |
                             IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached whenever no remote type could be constructed.
        throw new RuntimeException("The method is not supported");
    }

    private void loadParameters() {
        if (properties != null) {
            if (this.expire < 1 && properties.containsKey(EXPIRE_KEY)) {
                this.expire = PropertiesUtils.getProperty(properties, EXPIRE_KEY, this.expire);
            }
            if (this.cacheLoading == null && properties.containsKey(LOADING_KEY)) {
                this.cacheLoading = CastUtils.cast(PropertiesUtils.getProperty(properties, LOADING_KEY, CacheLoading.class));
            }
            // Unlike the local builder, expire is set to Integer.MAX_VALUE only when properties is
            // non-null. With null properties, a value below 1 stays as given.
            if (this.expire < 1) {
                this.expire = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Requires a public constructor that takes Properties. The same properties are then stored on
     * the cache together with the loader and expiry, which the constructor does not receive.
     */
    private ExpireCache<K, V> create(CacheType type) throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> classZ = Class.forName(type.getCacheClass());
        Constructor<?> constructor = classZ.getConstructor(Properties.class);
        BaseCache<K, V> cache = CastUtils.cast(constructor.newInstance(properties));
        cache.setCacheLoading(this.cacheLoading);
        cache.setExpire(this.expire);
        cache.setProperties(properties);
        return cache;
    }
}
