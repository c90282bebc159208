/*
 * Compares one value, by its equals method, against each of several others. value must be
 * non-null. With no others given, both methods return false.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

public class ObjectUtils {

    public static boolean anyEqual(Object value, Object... values) {
        for (Object tmp : values) {
            if (value.equals(tmp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyNotEqual(Object value, Object... values) {
        for (Object tmp : values) {
            // Returns true on the first mismatch, so anyNotEqual("a", "a", "b") is true.
            if (!value.equals(tmp)) {
                return true;
            }
        }
        return false;
    }


}
