/*
 * Declares an empty utility class with no fields or methods.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

public class CriteriaUtils {
}
