package net.calvevia.bee.proxy.cache.redis;

import java.nio.charset.StandardCharsets;

import net.calvevia.bee.proxy.cache.builder.JsonSerializer;

import redis.clients.jedis.Jedis;

/**
 * Redis 帮助类
 */
public class RedisHelper {

    /**
     * 删除指定键
     *
     * @param jedis Redis客户端
     * @param key   键
     */
    public static void del(Jedis jedis, String... key) {
        try {
            if (key.length > 0) {
                jedis.del(key);
            }
        } finally {
            jedis.close();
        }
    }

    /**
     * 删除所有的键
     *
     * @param jedis Redis客户端
     * @param keyPrefix 键前缀
     */
    public static void delAll(Jedis jedis, String keyPrefix) {
        try {
            String[] keys = jedis.keys(keyPrefix + "*").toArray(new String[0]);
            if (keys.length > 0) {
                jedis.del(keys);
            }
        } finally {
            jedis.close();
        }
    }

    /**
     * 设置值
     *
     * @param jedis Redis客户端
     * @param key   key
     * @param value 值
     */
    public static void set(Jedis jedis, String key, Object value) {
        try {
            jedis.set(key.getBytes(StandardCharsets.UTF_8), JsonSerializer.UTILS.serialize(value));
        } finally {
            jedis.close();
        }
    }

    /**
     * 设置值
     *
     * @param jedis  Redis客户端
     * @param key    key
     * @param value  值
     * @param expire 过期时间（毫秒）
     */
    public static void set(Jedis jedis, String key, Object value, int expire) {
        try {
            jedis.set(key.getBytes(StandardCharsets.UTF_8), JsonSerializer.UTILS.serialize(value));
            jedis.pexpire(key.getBytes(StandardCharsets.UTF_8), expire);
        } finally {
            jedis.close();
        }
    }


    /**
     * 获取值
     *
     * @param jedis Redis客户端
     * @param key   key
     * @return 返回对象值
     */
    public static Object get(Jedis jedis, String key) {
        try {
            String value = jedis.get(key);
            return value == null ? null : JsonSerializer.UTILS.deserialize(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            jedis.close();
        }
    }

}
