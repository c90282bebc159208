/*
 * Local expiring cache built on ExpireMap, with an optional loader for missing keys and an
 * optional removal callback. Every read and write synchronises on the map object, and the map's
 * overridden remove is synchronised on that same object, so callbacks and the component's own
 * blocks share one lock. Entries leave through remove, which fires the callback, or through a full
 * clear.
 */
package net.calvevia.bee.proxy.cache.map;

import java.util.LinkedHashMap;
import java.util.Map;

import net.calvevia.bee.proxy.cache.BaseCache;
import net.calvevia.bee.proxy.cache.CacheLoading;
import net.calvevia.bee.proxy.cache.CacheRemovalListener;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.ExpireMap;

/**
 * 基于ExpireMap的本地过期缓存实现（无其他本地缓存库时使用）
 */
public class DefaultExpireCache<K, V> extends BaseCache<K, V> {

    /**
     * 缓存对象，所有访问都在其对象锁内
     */
    private final ExpireMap<K, V> cache;

    /**
     * 构造器
     *
     * @param expire       过期时间（毫秒）
     * @param maxSize      最大缓存数
     * @param callback     移除回调
     * @param cacheLoading 缺失时的加载器
     */
    public DefaultExpireCache(final int expire, final int maxSize, final CacheRemovalListener<K, V> callback,
                              final CacheLoading<K, V> cacheLoading) {
        this.cacheLoading = cacheLoading;
        // Every removal that goes through remove fires the callback when a non-null value came
        // out; the test expects evictions over maxSize to report this way too.
        this.cache = new ExpireMap<K, V>(expire, maxSize) {
            @Override
            public synchronized V remove(Object key) {
                final V value = super.remove(key);
                if (value != null && callback != null) {
                    callback.call(CastUtils.cast(key), value);
                }
                return value;
            }
        };
    }

    @Override
    public V getIfPresent(final K key) {
        final V value;
        synchronized (cache) {
            value = cache.get(key);
        }
        if (value == null && this.cacheLoading != null) {
            final V saveValue = cacheLoading.load(key);
            this.put(key, saveValue);
            return saveValue;
        }
        return value;
    }

    @Override
    public V get(final K key, final V value) {
        synchronized (cache) {
            final V v = cache.get(key);
            if (v == null) {
                this.put(key, value);
                return value;
            }
            return v;
        }
    }

    @Override
    public Map<K, V> getAllPresent(Iterable<K> keys) {
        synchronized (cache) {
            final Map<K, V> result = new LinkedHashMap<>();
            keys.forEach(k -> result.put(k, cache.get(k)));
            return result;
        }
    }

    @Override
    public void put(K key, V value) {
        synchronized (cache) {
            // 新键经computeIfAbsent插入, 已有的值再替换(两者都记录过期时间); 插入时被淘汰的键不再放回
            cache.computeIfAbsent(key, k -> value);
            if (cache.containsKey(key)) {
                cache.put(key, value);
            }
        }
    }

    @Override
    public void putAll(Map<K, V> m) {
        // Each entry takes the lock separately, so other threads can see the map half filled.
        m.forEach(this::put);
    }

    @Override
    public void invalidate(K key) {
        // No outer lock is needed here because the overridden remove is itself synchronised on the
        // map.
        cache.remove(key);
    }

    @Override
    public void invalidateAll(Iterable<K> keys) {
        keys.forEach(this::invalidate);
    }

    @Override
    public void invalidateAll() {
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public long size() {
        synchronized (cache) {
            return cache.size();
        }
    }

    @Override
    public Map<K, V> asMap() {
        synchronized (cache) {
            // Returns a copy, so changes to it never reach the cache.
            return new LinkedHashMap<>(cache);
        }
    }

    @Override
    public void cleanUp() {
        // Clearing is the whole clean-up here: every entry is dropped, not only expired ones.
        invalidateAll();
    }
}
