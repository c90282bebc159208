/*
 * Stores entries in Redis as serialized values under keys built from a fixed prefix, the
 * configured host and key.toString(). The pool either comes ready-made from the properties or is
 * built from connection settings. Each operation borrows a fresh connection through jedis(), and
 * RedisHelper closes it afterwards. Writes apply the inherited expire as a millisecond TTL when it
 * is at least 1.
 */
package net.calvevia.bee.proxy.cache.redis;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.calvevia.bee.proxy.cache.BaseCache;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.PropertiesUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Redis缓存实现
 * RedisExpireCache
 */
public class RedisExpireCache<K, V> extends BaseCache<K, V> {

    /**
     * 缓存Key标识
     */
    private static final String CACHE_KEY = "remote:cache:";

    /**
     * 缓存key
     */
    private String keyPrefix;
    /**
     * Jedis连接池
     */
    private JedisPool pool;

    /**
     * 构造器
     *
     * @param properties 配置属性
     */
    public RedisExpireCache(Properties properties) {
        this.pool = PropertiesUtils.getProperty(properties, JedisPool.class);
        // key
        this.keyPrefix = CACHE_KEY + PropertiesUtils.getProperty(properties, "host", "default") + ":";
        // Connection settings are read only when no pool was supplied. Defaults are 100 total
        // connections, 5 idle, a 30000 timeout, and the Jedis default port and database.
        if (this.pool == null) {
            JedisPoolConfig config = new JedisPoolConfig();
            // 最大链接数
            config.setMaxTotal(PropertiesUtils.getProperty(properties, "maxTotal", 100));
            // 最大空闲资源数
            config.setMaxIdle(PropertiesUtils.getProperty(properties, "maxIdle", 5));
            this.pool = new JedisPool(config,
                    PropertiesUtils.getProperty(properties, "host", "127.0.0.1"),
                    PropertiesUtils.getProperty(properties, "port", Protocol.DEFAULT_PORT),
                    PropertiesUtils.getProperty(properties, "timeout", 30000),
                    PropertiesUtils.getProperty(properties, "password", String.class),
                    PropertiesUtils.getProperty(properties, "database", Protocol.DEFAULT_DATABASE));
        }
    }

    @Override
    public V getIfPresent(K key) {
        final V value = CastUtils.cast(RedisHelper.get(this.jedis(), this.keyPrefix + key.toString()));
        if (value == null && this.cacheLoading != null) {
            final V saveValue = cacheLoading.load(key);
            // Writing back through put gives the loaded value the same TTL as any other write.
            this.put(key, saveValue);
            return saveValue;
        }
        return value;
    }

    @Override
    public V get(K key, V value) {
        final V v = CastUtils.cast(RedisHelper.get(this.jedis(), this.keyPrefix + key.toString()));
        if (v != null) {
            return v;
        }
        // An expire below 1 writes with no TTL. With expire 5000, RedisHelper sets the value and
        // then issues PEXPIRE, so the key vanishes 5 seconds later.
        if (this.expire < 1) {
            RedisHelper.set(this.jedis(), this.keyPrefix + key.toString(), value);
        } else {
            RedisHelper.set(this.jedis(), this.keyPrefix + key.toString(), value, this.expire);
        }
        return value;
    }

    @Override
    public Map<K, V> getAllPresent(Iterable<K> keys) {
        // Each key goes through getIfPresent, so a miss may trigger loading or map to null, and
        // every key costs its own round trip.
        return StreamSupport.stream(keys.spliterator(), false).collect(HashMap::new, (m, k) -> m.put(k, this.getIfPresent(k)), HashMap::putAll);
    }

    @Override
    public void put(K key, V value) {
        if (this.expire < 1) {
            RedisHelper.set(this.jedis(), this.keyPrefix + key.toString(), value);
        } else {
            RedisHelper.set(this.jedis(), this.keyPrefix + key.toString(), value, this.expire);
        }
    }

    @Override
    public void putAll(Map<K, V> m) {
        for (Map.Entry<K, V> kvEntry : m.entrySet()) {
            if (this.expire < 1) {
                RedisHelper.set(this.jedis(), this.keyPrefix + kvEntry.getKey().toString(), kvEntry.getValue());
            } else {
                RedisHelper.set(this.jedis(), this.keyPrefix + kvEntry.getKey().toString(), kvEntry.getValue(), this.expire);
            }
        }
    }

    @Override
    public void invalidate(K key) {
        RedisHelper.del(this.jedis(), this.keyPrefix + key.toString());
    }

    @Override
    public void invalidateAll(Iterable<K> keys) {
        // All prefixed keys go in one DEL. An empty iterable gives an empty array, which
        // RedisHelper.del skips.
        RedisHelper.del(this.jedis(), StreamSupport.stream(keys.spliterator(), false).map(k -> this.keyPrefix + k.toString()).toArray(String[]::new));
    }

    @Override
    public void invalidateAll() {
        // KEYS matches everything under this prefix, so instances configured with the same host
        // clear each other's entries.
        RedisHelper.delAll(this.jedis(), this.keyPrefix);
    }

    @Override
    public long size() {
        // 不支持计算大小
        return -1;
    }

    @Override
    public Map<K, V> asMap() {
        Jedis jedis = this.jedis();
        Set<String> keys;
        try {
            keys = jedis.keys(this.keyPrefix + "*");
        } finally {
            // This connection is used directly, so it is closed here before the per-key reads
            // borrow their own.
            jedis.close();
        }
        Map<K, V> result = new HashMap<>(keys.size());
        for (String key : keys) {
            // Map keys are the Redis key minus the prefix, so K receives a String.
            result.put(CastUtils.cast(key.substring(this.keyPrefix.length())), CastUtils.cast(RedisHelper.get(this.jedis(), key)));
        }
        return result;
    }

    @Override
    public void cleanUp() {
        RedisHelper.delAll(this.jedis(), this.keyPrefix);
    }

    /**
     * 获取Jedis客户端对象
     *
     * @return 实例对象
     */
    private Jedis jedis() {
        // Every call borrows a new pooled connection that the caller must close, which RedisHelper
        // does in finally.
        return pool.getResource();
    }

}
