/*
 * Backs the BaseCache contract with an Ehcache heap cache whose entries expire after a period
 * without access. All instances share one static CacheManager, which is initialized when the class
 * loads. Each constructor registers its own cache under the class name plus a counter value, so
 * names do not collide. Reads fall back to the inherited cacheLoading loader.
 */
package net.calvevia.bee.proxy.cache.ehcache;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.calvevia.bee.proxy.cache.BaseCache;
import net.calvevia.bee.proxy.cache.CacheLoading;
import net.calvevia.bee.proxy.cache.CacheRemovalListener;
import net.calvevia.bee.proxy.core.utils.CastUtils;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

/**
 * Ehcache过期缓存实现
 */
public class EhcacheExpireCache<K, V> extends BaseCache<K, V> {

    /**
     * 缓存对象
     */
    private final Cache<K, V> cache;

    /**
     * Ehcache缓存管理器对象
     */
    private static CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build();

    static {
        cacheManager.init();
    }

    /**
     * 序号生成器对象
     */
    private final static AtomicInteger NUM = new AtomicInteger(0);

    /**
     * 构造器
     *
     * @param expire 过期时间
     */
    public EhcacheExpireCache(final int expire, final int maxSize, final CacheRemovalListener<K, V> callback,
                              final CacheLoading<K, V> cacheLoading) {
        // Key and value types are declared as Object and cast to K and V. The heap holds at most
        // maxSize entries, and expire counts milliseconds of idle time, so 60000 drops an entry
        // one minute after its last access.
        CacheConfigurationBuilder<K, V> builder = CastUtils.cast(CacheConfigurationBuilder.newCacheConfigurationBuilder(
                Object.class, Object.class, ResourcePoolsBuilder.heap(maxSize))
                .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.of(expire, ChronoUnit.MILLIS))));
        if (callback != null) {
            // The callback runs when Ehcache consults the advisor while choosing eviction
            // candidates; returning false never shields an entry from eviction.
            builder = builder.withEvictionAdvisor((k, v) -> {
                callback.call(k, v);
                return false;
            });
        }

        this.cache = cacheManager.createCache((getClass().getSimpleName() + NUM.incrementAndGet()), builder);

    }

    @Override
    public V getIfPresent(final K key) {
        final V value = cache.get(key);
        // Loading happens only on a miss with a loader set. A non-null result is stored, while a
        // null one is returned uncached, so the next read loads again.
        if (value == null && this.cacheLoading != null) {
            final V saveValue = cacheLoading.load(key);
            if (saveValue != null) {
                this.put(key, saveValue);
            }
            return saveValue;
        }
        return value;
    }

    @Override
    public V get(final K key, final V value) {
        final V v = cache.get(key);
        // The supplied value is cached only when the key is absent, and is then returned as given.
        if (v == null) {
            cache.put(key, value);
            return value;
        }
        return v;
    }

    @Override
    public Map<K, V> getAllPresent(Iterable<K> keys) {
        // Keys are gathered into a Set, so duplicates in the iterable are looked up once.
        return cache.getAll(StreamSupport.stream(keys.spliterator(), false).collect(Collectors.toSet()));
    }

    @Override
    public void put(K key, V value) {
        cache.put(key, value);
    }

    @Override
    public void putAll(Map<K, V> m) {
        cache.putAll(m);
    }

    @Override
    public void invalidate(K key) {
        cache.remove(key);
    }

    @Override
    public void invalidateAll(Iterable<K> keys) {
        cache.removeAll(StreamSupport.stream(keys.spliterator(), false).collect(Collectors.toSet()));
    }

    @Override
    public void invalidateAll() {
        cache.clear();
    }

    @Override
    public long size() {
        // The count comes from walking every entry, so its cost grows with the number of entries.
        return StreamSupport.stream(cache.spliterator(), false).count();
    }

    @Override
    public Map<K, V> asMap() {
        return StreamSupport.stream(cache.spliterator(), false).collect(Collectors.toMap(Cache.Entry::getKey, Cache.Entry::getValue));
    }

    @Override
    public void cleanUp() {
        cache.clear();
    }
}
