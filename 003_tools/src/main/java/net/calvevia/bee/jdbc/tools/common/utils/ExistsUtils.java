/*
 * Turns a flag into an IF EXISTS or IF NOT EXISTS DDL fragment, or a single space when the flag is
 * null.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

public class ExistsUtils {

    public static String ddl(Boolean exists) {
        if (exists == null) {
            return " ";
        }
        return exists ? " IF EXISTS " : " IF NOT EXISTS ";
    }
}
