/*
 * Reads database structure through a structure component built from a DataSource: the list of
 * tables, one table's columns, or the columns of a query's result. Each call builds a new
 * component through JdbcBuilder. A SQLException during table loading becomes an empty list. A
 * SQLException during column loading is rethrown as ExecuteException with the original as its
 * cause.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.JdbcBuilder;
import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.component.structure.StructureComponent;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.TableDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructureUtils {

    private static final Logger logger = LoggerFactory.getLogger(StructureUtils.class);

    private static StructureComponent createStructure(DataSource dataSource) {
        return JdbcBuilder.create(dataSource).build().structure();
    }
    /**
     * 加载表结构
     */
    public static List<TableDto> loadTables(DataSource dataSource, String tableType, boolean isLoadColumn) {
        try {
            return createStructure(dataSource).loadTables(tableType, isLoadColumn);
        } catch (SQLException e) {
            // The failure is logged, at error level, only when debug logging is enabled. Otherwise
            // the caller just receives an empty list, which looks the same as a database with no
            // tables.
            if(logger.isDebugEnabled()){
                logger.error(e.getMessage(), e);
            }
            return Collections.emptyList();
        }
    }

    public static List<ColumnDto> loadTableColumn(DataSource dataSource, String tableName){
        try {
            return createStructure(dataSource).loadTableColumn(tableName);
        } catch (SQLException e) {
            // Keeping the SQLException as the cause lets callers such as CompareUtils report the
            // underlying database error.
            throw new ExecuteException("load columns of table " + tableName + " failed", e);
        }
    }

    public static List<ColumnDto> loadSqlColumn(DataSource dataSource, String sql){
        try {
            return createStructure(dataSource).loadSqlColumn(sql);
        } catch (SQLException e) {
            throw new ExecuteException("load columns of sql failed", e);
        }
    }
}
