/*
 * A LinkedHashMap whose entries expire a fixed number of milliseconds after they were last
 * written, with a cap on size. Each put or computeIfAbsent records a deadline in a side map. A
 * single background thread, created per instance, removes entries whose deadline has passed once a
 * second. When an insertion pushes the size over the cap, the entry with the earliest deadline is
 * evicted.
 */
package net.calvevia.bee.proxy.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.calvevia.bee.proxy.core.utils.thread.DefaultThreadFactory;

public class ExpireMap<K, V> extends LinkedHashMap<K, V> {

    private final static long CHECK_INTERVAL_MILLIS = 1000L;

    /**
     * 过期时间 毫秒
     */
    private final int expire;

    /**
     * 最大内存对象数
     */
    private final int maxSize;

    /**
     * Holds write time plus expire for each key; its entries are added and removed alongside the
     * main map's.
     */
    private final Map<K, Long> expiryMap = new HashMap<>();

    public ExpireMap(int expire, int maxSize) {
        super();
        initCache();
        this.expire = expire;
        this.maxSize = maxSize;
    }
    private void initCache() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new DefaultThreadFactory("expireMap"));
        executor.scheduleAtFixedRate(this::clearExpireCache, CHECK_INTERVAL_MILLIS, CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void clearFurthestCache() {
        expiryMap.entrySet().stream().min(Map.Entry.comparingByValue()).map(Map.Entry::getKey).ifPresent(this::remove);
    }

    private synchronized void clearExpireCache() {
        List<K> keys = new ArrayList<>();
        for (Map.Entry<K, Long> entry : expiryMap.entrySet()) {
            long expiryTime = entry.getValue();
            if (System.currentTimeMillis() > expiryTime) {
                keys.add(entry.getKey());
            }
        }
        for (K k : keys) {
            remove(k);
        }
    }

    @Override
    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        // The deadline is reset on every call, even when the key already has a value and the
        // mapping function is not run.
        expiryMap.put(key, System.currentTimeMillis() + expire);
        return super.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public synchronized V put(K key, V value) {
        expiryMap.put(key, System.currentTimeMillis() + expire);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        m.forEach(this::put);
    }

    @Override
    public synchronized void clear() {
        expiryMap.clear();
        super.clear();
    }

    @Override
    public synchronized V remove(Object key) {
        expiryMap.remove(key);
        return super.remove(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        if (this.size() > maxSize) {
            clearFurthestCache();
        }
        return false;
    }
}
