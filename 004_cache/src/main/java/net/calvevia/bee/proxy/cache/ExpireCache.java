package net.calvevia.bee.proxy.cache;

import java.util.Map;

public interface ExpireCache<K, V> extends net.calvevia.bee.proxy.core.component.ExpireCache<K, V> {

    V getIfPresent(K K);

    V get(K K, V v);

    Map<K, V> getAllPresent(Iterable<K> K);

    void put(K K, V v);

    void putAll(Map<K, V> v);

    void invalidate(K K);

    void invalidateAll(Iterable<K> K);

    void invalidateAll();

    long size();

    void cleanUp();

}
