/*
 * Callback that produces a value for a key; the builders pass it into the caches.
 */
package net.calvevia.bee.proxy.cache;

public interface CacheLoading<K, V> {

    V load(K key);

}
