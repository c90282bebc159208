/*
 * Builds a read-only map view by chaining calls that alternate key and value: key stores a pending
 * key in the shared field, value puts it with the value, and build wraps the whole map.
 */
package net.calvevia.bee.proxy.core.utils.map;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.calvevia.bee.proxy.core.utils.CastUtils;

/**
 * Map生成工具
 */
public class MapBuilder {

    private Map<Object, Object> map = new HashMap();

    private KeyMap keyMap = new KeyMap();

    private ValueMap valueMap = new ValueMap();

    /**
     * Pending key waiting for its value; calling key twice keeps only the last, and a repeated key
     * replaces the earlier entry.
     */
    private Object key;

    private MapBuilder() {
        super();
    }

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public <K> ValueMap key(K key) {
        keyMap.key(key);
        return valueMap;
    }

    public class KeyMap {
        private KeyMap() {
        }

        public <K> ValueMap key(K key) {
            MapBuilder.this.key = key;
            return valueMap;
        }

        public <K, V> Map<K, V> build() {
            return CastUtils.<Map<K, V>>cast(Collections.unmodifiableMap(map));
        }
    }

    public class ValueMap {

        private ValueMap() {
        }

        public <V> KeyMap value(V value) {
            map.put(key, value);
            return keyMap;
        }
    }
}
