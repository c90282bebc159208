/*
 * Rejects SQL whose trimmed, upper-cased text does not start with the given prefix, and table
 * names that are null, blank or contain a space, by throwing ExecuteException.
 */
package net.calvevia.bee.jdbc.tools.common.enums.calibrator;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;

public class ExecuteCalibrator {

    private static final String BLANK_SPACE = " ";

    public void checkSql(String prefix, boolean isBatch, String sql) {
        // A null sql passes. The prefix is compared exactly as given, so a lower-case prefix never
        // matches.
        if (sql != null && !sql.toUpperCase().trim().startsWith(prefix)) {
            throw new ExecuteException("execute error  " + prefix + " type:" + sql);
        }
    }

    public void checkSql(String prefix, String sql) {
        checkSql(prefix, false, sql);
    }

    public void checkTableName(String tableName) {
        // Splitting on a single space finds inner spaces, so "a b" fails while " a " passes.
        if (tableName == null || "".equals(tableName.trim()) || tableName.trim().split(BLANK_SPACE).length > 1) {
            throw new ExecuteException("execute error tableName:" + tableName);
        }
    }
}
