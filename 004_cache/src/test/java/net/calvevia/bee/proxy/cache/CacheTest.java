package net.calvevia.bee.proxy.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import net.calvevia.bee.proxy.cache.builder.BaseCacheBuilder;
import net.calvevia.bee.proxy.cache.builder.LocalCacheBuilder;
import net.calvevia.bee.proxy.cache.builder.RemoteCacheBuilder;
import net.calvevia.bee.proxy.cache.ehcache.EhcacheExpireCache;
import net.calvevia.bee.proxy.cache.map.DefaultExpireCache;
import net.calvevia.bee.proxy.cache.redis.RedisExpireCache;
import net.calvevia.bee.proxy.core.utils.ComponentUtils;

import redis.clients.jedis.JedisPool;

class CacheTest {

    @Test
    void localBuilderGivesAnEhcacheThatLoadsAndExpires() throws InterruptedException {
        // Entries expire after 300 ms and at most 10 are kept; a miss in getIfPresent is filled by
        // the loader.
        ExpireCache<String, String> cache = new LocalCacheBuilder<String, String>().expire(300).maxSize(10)
                .loading(k -> "loaded-" + k).build();
        assertInstanceOf(EhcacheExpireCache.class, cache);
        cache.put("a", "1");
        assertEquals("1", cache.get("a", "x"));
        assertEquals("2", cache.get("b", "2"));
        // The missing key c is loaded and stored, which is why it shows up in the results of
        // getAllPresent and asMap.
        assertEquals("loaded-c", cache.getIfPresent("c"));
        assertEquals(Map.of("a", "1", "b", "2", "c", "loaded-c"), cache.getAllPresent(List.of("a", "b", "c")));
        cache.invalidate("a");
        assertEquals(Map.of("b", "2", "c", "loaded-c"), cache.asMap());
        assertEquals(2, cache.size());
        // Sleeping twice the expiry leaves no entries, after which getIfPresent reloads b through
        // the loader.
        Thread.sleep(600);
        assertEquals(0, cache.size());
        assertEquals("loaded-b", cache.getIfPresent("b"));
        // A loader returning null makes getIfPresent return null.
        assertNull(new LocalCacheBuilder<String, String>().loading(k -> null).build().getIfPresent("n"));

        // 未设置expire/maxSize时也使用Ehcache，经properties传入的淘汰回调被注册
        assertInstanceOf(EhcacheExpireCache.class, new LocalCacheBuilder<>().build());
        List<String> seen = new CopyOnWriteArrayList<>();
        Properties properties = new Properties();
        // With a maximum of one entry, putting b evicts a, and the callback passed through the
        // properties records it.
        properties.put(LocalCacheBuilder.MAX_SIZE_KEY, 1);
        properties.put(LocalCacheBuilder.CALLBACK_KEY, (CacheRemovalListener<String, String>) (k, v) -> seen.add(k));
        ExpireCache<String, String> small = new LocalCacheBuilder<String, String>().properties(properties).build();
        small.put("a", "1");
        small.put("b", "2");
        assertFalse(seen.isEmpty());
    }

    @Test
    void mapCacheExpiresEvictsAndCallsBack() throws InterruptedException {
        // getType注册的类型建出调用方给的缓存类
        CacheType.getType("map", 5000, false, DefaultExpireCache.class.getName());
        assertInstanceOf(DefaultExpireCache.class, new LocalCacheBuilder<>("map").build());
        List<String> removed = new CopyOnWriteArrayList<>();
        // Keeps at most 2 entries for 300 ms and records each removal as "key=value".
        ExpireCache<String, String> cache = new DefaultExpireCache<>(300, 2, (k, v) -> removed.add(k + "=" + v),
                k -> "loaded-" + k);
        // 同一毫秒内插入的键淘汰了自己时不再放回
        List<String> evicted = new CopyOnWriteArrayList<>();
        ExpireCache<String, String> tied = new DefaultExpireCache<>(300, 3, (k, v) -> evicted.add(k), null);
        // Four puts into a three-entry cache leave three entries, and the first key reported
        // evicted must not be in the map.
        List.of("q9", "q8", "q7", "q1").forEach(k -> tied.put(k, k));
        assertEquals(3, tied.size());
        assertFalse(tied.asMap().containsKey(evicted.get(0)));
        cache.put("a", "1");
        Thread.sleep(20);
        // a is still present after 20 ms, so a default for missing b is stored and returned.
        assertEquals("2", cache.get("b", "2"));
        // The stored "2" is kept; the new default "x" is ignored.
        assertEquals("2", cache.get("b", "x"));
        assertEquals("loaded-c", cache.getIfPresent("c"));
        // Loading c makes a third entry, so a is evicted and reported first.
        assertEquals(List.of("a=1"), removed);
        assertEquals(Map.of("b", "2", "c", "loaded-c"), cache.asMap());
        cache.invalidate("b");
        assertEquals(1, cache.size());
        assertEquals("loaded-c", cache.getAllPresent(List.of("c")).get("c"));
        // Sleeping well past 300 ms expires every entry in both caches; b was reported by
        // invalidate and c by expiry, completing the removal list.
        Thread.sleep(1600);
        assertEquals(0, cache.size());
        assertEquals(0, tied.size());
        assertEquals(List.of("a=1", "b=2", "c=loaded-c"), removed);
    }

    @Test
    void redisCacheStoresTypedValuesAndExpires() throws InterruptedException {
        Properties properties = new Properties();
        properties.put("host", "127.0.0.1");
        properties.put("port", "6379");
        // Values expire after 500 ms in Redis; random keys keep repeated runs from colliding.
        ExpireCache<String, Object> cache = new RemoteCacheBuilder<String, Object>().properties(properties).expire(500).build();
        assertInstanceOf(RedisExpireCache.class, cache);
        String a = "t004:" + UUID.randomUUID();
        String b = "t004:" + UUID.randomUUID();
        Point point = new Point();
        point.name = "p";
        point.x = 3;
        cache.put(a, point);
        // Point has only private fields and no accessors, yet must come back as a Point with the
        // same values.
        Point read = assertInstanceOf(Point.class, cache.getIfPresent(a));
        assertEquals("p", read.name);
        assertEquals(3, read.x);
        assertEquals(7L, cache.get(b, 7L));
        // The value is read through Number, so the check holds whatever numeric type comes back.
        assertEquals(7L, ((Number) cache.asMap().get(b)).longValue());
        cache.invalidate(a);
        assertNull(cache.getIfPresent(a));
        cache.put(a, "v");
        cache.invalidateAll(List.of(a, b));
        assertNull(cache.getIfPresent(a));
        assertNull(cache.getIfPresent(b));
        cache.put(a, "v");
        assertEquals("v", cache.getIfPresent(a));
        assertEquals("v", cache.getAllPresent(List.of(a, b)).get(a));
        // Sleeping past the 500 ms expiry removes a from Redis.
        Thread.sleep(700);
        assertNull(cache.getIfPresent(a));

        // 经properties传入的加载函数载入并存下缺失的键, get(k, def)不覆盖已有值
        properties.put(BaseCacheBuilder.LOADING_KEY, (CacheLoading<String, Object>) k -> "loaded");
        ExpireCache<String, Object> loading = new RemoteCacheBuilder<String, Object>().properties(properties).expire(500).build();
        // Both caches use the same Redis server, so the value loaded here for a is what the other
        // cache sees next.
        assertEquals("loaded", loading.getIfPresent(a));
        assertEquals("loaded", cache.get(a, "other"));
        assertEquals("loaded", cache.getIfPresent(a));
        cache.invalidate(a);

        // 序列化失败时连接也归还连接池
        JedisPool pool = new JedisPool("127.0.0.1", 6379);
        Properties withPool = new Properties();
        withPool.put("pool", pool);
        ExpireCache<String, Object> pooled = new RemoteCacheBuilder<String, Object>().properties(withPool).build();
        // The put must fail, and the pool must then report no active connections, proving the
        // connection was returned.
        assertThrows(RuntimeException.class, () -> pooled.put(a, new Object()));
        assertEquals(0, pool.getNumActive());
        pool.close();
    }

    @Test
    void componentUtilsCreatesAWorkingSimpleCache() throws InterruptedException {
        // The core module's ExpireCache, a different interface from this package's, is built here
        // by ComponentUtils with a 300 ms expiry and 10 entries.
        net.calvevia.bee.proxy.core.component.ExpireCache<String, Integer> cache = ComponentUtils.createSimpleCache(300, 10);
        cache.put("a", 1);
        assertEquals(1, cache.getIfPresent("a"));
        Thread.sleep(600);
        assertNull(cache.getIfPresent("a"));
    }

    @Test
    void remoteBuilderRefusesALocalType() {
        // "ehcache" names a local cache type, which the remote builder rejects with this exact
        // message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new RemoteCacheBuilder<>("ehcache").build());
        assertEquals("The method is not supported", e.getMessage());
    }

    public static class Point {
        private String name;
        private int x;
    }
}
