/*
 * String checks that treat null like an empty string, plus joining any collection's elements as
 * text.
 */
package net.calvevia.bee.proxy.core.utils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String join(Collection<?> items, String separator) {
        // Null elements become the text null; an empty collection gives an empty string; a null
        // collection throws NullPointerException.
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
