/*
 * Fluent base for the local and remote builders. It stores the expiry, properties and loader that
 * each subclass's build method resolves and passes to the chosen cache.
 */
package net.calvevia.bee.proxy.cache.builder;

import java.util.Properties;

import net.calvevia.bee.proxy.cache.CacheLoading;
import net.calvevia.bee.proxy.cache.ExpireCache;
import net.calvevia.bee.proxy.core.utils.CastUtils;

public abstract class BaseCacheBuilder<T, K, V> {

    /**
     * Property names that subclasses read only while the matching builder field is still unset.
     */
    public static final String EXPIRE_KEY = "expire";

    public static final String LOADING_KEY = "cacheLoading";

    protected int expire;
    protected Properties properties;
    protected CacheLoading<K, V> cacheLoading;

    public T properties(Properties properties) {
        this.properties = properties;
        // Casts to the subclass type T, so chained calls keep returning the concrete builder.
        return CastUtils.cast(this);
    }

    public T loading(CacheLoading<K, V> cacheLoading) {
        this.cacheLoading = cacheLoading;
        return CastUtils.cast(this);
    }

    public T expire(int expire) {
        this.expire = expire;
        return CastUtils.cast(this);
    }

    public abstract ExpireCache<K, V> build();

}
