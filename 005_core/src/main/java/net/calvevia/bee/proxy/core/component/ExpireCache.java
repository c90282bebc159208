/*
 * Declares a generic key-value cache with single and bulk lookups, puts and invalidations, plus
 * size, a map view and a cleanUp hook.
 */
package net.calvevia.bee.proxy.core.component;

import java.util.Map;

public interface ExpireCache<K, V> {
    V getIfPresent(K key);

    V get(K key, V def);

    Map<K, V> getAllPresent(Iterable<K> keys);

    void put(K key, V val);

    void putAll(Map<K, V> keyAndValue);

    void invalidate(K key);

    void invalidateAll(Iterable<K> keys);

    void invalidateAll();

    long size();

    Map<K, V> asMap();

    void cleanUp();
}
