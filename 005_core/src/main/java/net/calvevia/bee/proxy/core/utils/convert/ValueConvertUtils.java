/*
 * Converts a loosely typed value, usually text, to a requested class. A value that is already of
 * that type passes through. Otherwise its trimmed string form is parsed into a supported wrapper,
 * BigDecimal or BigInteger. Parse failures and unsupported targets both come back as
 * ConventException.
 */
package net.calvevia.bee.proxy.core.utils.convert;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.calvevia.bee.proxy.core.enums.PrimitiveType;
import net.calvevia.bee.proxy.core.exception.ConventException;
import net.calvevia.bee.proxy.core.utils.CastUtils;

/**
 * 值类型转换工具
 */
public class ValueConvertUtils {

    public static <T> T convert(Object value, Class<T> type) throws ConventException {
        // Null returns null even for a primitive target, so any unboxing is left to the caller.
        if (value == null) {
            return null;
        }
        // A primitive target is swapped for its wrapper, because isInstance never matches a
        // primitive class; int.class becomes Integer.class.
        Class<?> target = type.isPrimitive() ? PrimitiveType.getType(type).getClassZ() : type;
        // An Integer asked for as int is returned as is, without being reparsed.
        if (target.isInstance(value)) {
            return CastUtils.cast(value);
        }
        String str = value.toString().trim();
        try {
            Object result;
            if (String.class.equals(target)) {
                // This branch only sees values that are not already Strings, such as 42 becoming
                // "42". It uses the untrimmed toString, while every other branch parses the
                // trimmed text.
                result = value.toString();
            } else if (Integer.class.equals(target)) {
                result = Integer.valueOf(str);
            } else if (Long.class.equals(target)) {
                result = Long.valueOf(str);
            } else if (Short.class.equals(target)) {
                result = Short.valueOf(str);
            } else if (Byte.class.equals(target)) {
                result = Byte.valueOf(str);
            } else if (Float.class.equals(target)) {
                result = Float.valueOf(str);
            } else if (Double.class.equals(target)) {
                result = Double.valueOf(str);
            } else if (BigDecimal.class.equals(target)) {
                result = new BigDecimal(str);
            } else if (BigInteger.class.equals(target)) {
                result = new BigInteger(str);
            } else if (Boolean.class.equals(target)) {
                // Only "1" or a case-insensitive "true" give true; any other text, such as "yes"
                // or "0", gives false rather than failing.
                result = "1".equals(str) || Boolean.parseBoolean(str);
            } else if (Character.class.equals(target) && str.length() == 1) {
                result = str.charAt(0);
            } else {
                // Thrown inside the try, so it is wrapped in ConventException, just like
                // NumberFormatException from the parsers.
                throw new ClassCastException("Can not convert " + value.getClass().getName() + " to " + type.getName());
            }
            return CastUtils.cast(result);
        } catch (RuntimeException e) {
            throw new ConventException(e);
        }
    }
}
