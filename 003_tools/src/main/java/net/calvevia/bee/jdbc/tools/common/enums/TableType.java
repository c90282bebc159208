/*
 * Holds the TABLE and VIEW table kind names as string constants.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

public interface TableType {

    String TABLE = "TABLE";

    String VIEW = "VIEW";

}
