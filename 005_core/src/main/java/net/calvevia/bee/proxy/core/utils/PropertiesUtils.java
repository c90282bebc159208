/*
 * Reads typed values out of a Properties object. A single key's value is converted through
 * ValueConvertUtils, or values are selected because their runtime class fits a requested type.
 * Conversion failures are absorbed and become the default or null, so callers never see
 * ConventException.
 */
package net.calvevia.bee.proxy.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.calvevia.bee.proxy.core.exception.ConventException;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;

public class PropertiesUtils {

    /**
     * The target type is the runtime class of defaultV, so defaultV must be non-null whenever the
     * key is present. For example, with default 0 the stored value is requested as Integer.
     */
    public static <V> V getProperty(Properties properties, String key, V defaultV) {
        Object obj = properties.get(key);
        if (obj == null) {
            return defaultV;
        }
        try {
            return CastUtils.cast(ValueConvertUtils.convert(obj, defaultV.getClass()));
        } catch (ConventException e) {
            return defaultV;
        }
    }

    /**
     * A missing key and a failed conversion both yield null.
     */
    public static <V> V getProperty(Properties properties, String key, Class<V> vClass) {
        Object obj = properties.get(key);
        if (obj == null) {
            return null;
        }
        try {
            return ValueConvertUtils.convert(obj, vClass);
        } catch (ConventException e) {
            return null;
        }
    }

    /**
     * No conversion is done here: entries whose value is not an instance of vClass are skipped,
     * and keys are turned into strings. For example, {a="x", b=5} with String gives {a="x"}.
     */
    public static <V> Map<String, V> getPropertyMap(Properties properties, Class<V> vClass) {
        Map<String, V> result = new HashMap<>(0);
        Set<Object> keys = properties.keySet();
        for (Object key : keys) {
            Object obj = properties.get(key);
            if (vClass.isAssignableFrom(obj.getClass())) {
                result.put(key.toString(), CastUtils.cast(obj));
            }
        }
        return result;
    }

    /**
     * Returns the first value that is an instance of vClass, following the properties' own value
     * iteration order, or null if there is none.
     */
    public static <V> V getProperty(Properties properties, Class<V> vClass) {
        Collection<Object> values = properties.values();
        for (Object value : values) {
            if (vClass.isAssignableFrom(value.getClass())) {
                return CastUtils.cast(value);
            }
        }
        return null;
    }

    /**
     * Collects every value that is an instance of vClass, giving an empty list if none match.
     */
    public static <V> List<V> getPropertys(Properties properties, Class<V> vClass) {
        List<V> result = new ArrayList<>(0);
        Collection<Object> values = properties.values();
        for (Object value : values) {
            if (vClass.isAssignableFrom(value.getClass())) {
                result.add(CastUtils.cast(value));
            }
        }
        return result;
    }
}
