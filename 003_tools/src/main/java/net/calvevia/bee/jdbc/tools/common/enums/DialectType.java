/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

public enum DialectType {


    ;
}
