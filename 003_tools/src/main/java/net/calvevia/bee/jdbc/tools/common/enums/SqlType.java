/*
 * Assigns distinct int codes, 0 through 8, to database, table and column schema operations.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

public interface SqlType {

    int CREATE_DATA_BASE = 0;

    int DROP_DATA_BASE = 1;

    int CREATE_TABLE = 2;

    int DROP_TABLE = 3;

    int TRUNCATE_TABLE = 4;

    int ADD_COLUMN = 5;

    int DROP_COLUMN = 6;

    int CHANGE_COLUMN = 7;

    int RENAME_TABLE_NAME = 8;
}
