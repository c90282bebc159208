/*
 * Null-safe string checks and first-letter upper-casing.
 */
package net.calvevia.bee.jdbc.generate.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 首字母大写
     */
    public static String captureName(String name) {
        // Null, empty and whitespace-only names come back unchanged, while "userName" becomes
        // "UserName".
        if (isBlank(name)) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
