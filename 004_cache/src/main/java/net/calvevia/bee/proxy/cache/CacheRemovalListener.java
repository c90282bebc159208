/*
 * Callback invoked with the key and value of a cache entry that leaves the cache.
 */
package net.calvevia.bee.proxy.cache;

/**
 * 缓存移除监听：条目被移除、淘汰或过期时回调
 */
@FunctionalInterface
public interface CacheRemovalListener<K, V> {

    void call(K key, V value);

}
