/*
 * Converts identifiers between camel case and snake case character by character, with no
 * dictionary of words.
 */
package net.calvevia.bee.proxy.core.utils;

/**
 * 字段名称转换工具
 */
public class ColumnUtils {

    private final static char UNDERLINE = '_';

    /**
     * 驼峰转下划线, userName -> user_name, UserInfo -> user_info
     *
     * @param name
     * @return
     */
    public static String toSnakeCase(String name) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // An underscore goes before an upper-case letter unless the letter comes first or
                // follows an underscore. So user_Name gives user_name, and consecutive capitals
                // split letter by letter: URL gives u_r_l.
                if (i > 0 && name.charAt(i - 1) != UNDERLINE) {
                    builder.append(UNDERLINE);
                }
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 下划线转驼峰, USER_NAME -> userName, 没有下划线则原样返回
     *
     * @param name
     * @return
     */
    public static String toCamelCase(String name) {
        // A name without underscores comes back unchanged, case included, so USERNAME is not
        // lowered.
        if (name.indexOf(UNDERLINE) < 0) {
            return name;
        }
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : name.toLowerCase().toCharArray()) {
            if (c == UNDERLINE) {
                // The name is lowered first, and an underscore capitalizes the next letter only
                // once something has been written. Leading, repeated and trailing underscores are
                // dropped: _USER__NAME_ gives userName.
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return builder.toString();
    }
}
