/*
 * Cache contract used by this module: single and bulk reads, writes, single and bulk invalidation,
 * a size count and cleanup, layered on the core interface.
 */
package net.calvevia.bee.proxy.cache;

import java.util.Map;

public interface ExpireCache<K, V> extends net.calvevia.bee.proxy.core.component.ExpireCache<K, V> {

    V getIfPresent(K key);

    V get(K key, V value);

    Map<K, V> getAllPresent(Iterable<K> keys);

    void put(K key, V value);

    void putAll(Map<K, V> map);

    void invalidate(K key);

    void invalidateAll(Iterable<K> keys);

    void invalidateAll();

    long size();

    void cleanUp();

}
