/*
 * Declares a utility class that has no members.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

public class CheckUtils {
}
