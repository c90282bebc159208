/*
 * Shared base for cache implementations. It holds the expiry, the configuration properties and the
 * loader, and both builders fill all three through these setters after they construct the cache by
 * reflection.
 */
package net.calvevia.bee.proxy.cache;

import java.util.Properties;

public abstract class BaseCache<K, V> implements ExpireCache<K, V> {

    protected int expire;

    protected Properties properties;

    protected CacheLoading<K, V> cacheLoading;

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public CacheLoading<K, V> getCacheLoading() {
        return cacheLoading;
    }

    public void setCacheLoading(CacheLoading<K, V> cacheLoading) {
        this.cacheLoading = cacheLoading;
    }

}
