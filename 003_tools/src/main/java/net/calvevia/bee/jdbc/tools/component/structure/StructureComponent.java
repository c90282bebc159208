/*
 * Reads database structure through JDBC metadata: the table list, the columns of one table with
 * primary-key flags, and the columns a query would return. Each method runs its work through the
 * inherited execute and uses the structure dialect for the component's driver type to pick the
 * schema and to post-process the raw lists. When loadTables also loads columns, it reads each
 * table's columns in a separate execute call after the table list is complete.
 */
package net.calvevia.bee.jdbc.tools.component.structure;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.enums.ColumnType;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.TableDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * 结构组件: 读取表、列和查询结果的结构
 */
public class StructureComponent extends BaseComponent {

    /**
     * driverType is kept by the base class and later selects the structure dialect.
     */
    public StructureComponent(DataSource dataSource, DriverType driverType) {
        super(dataSource, driverType);
    }

    /**
     * 加载表
     *
     * @param tableType    表类型, 如table, view
     * @param isLoadColumn 是否加载列
     * @return 表列表
     * @throws SQLException sql exception
     */
    public List<TableDto> loadTables(String tableType, boolean isLoadColumn) throws SQLException {
        BaseStructureDialect dialect = DialectManager.getStructureDialect(driverType);
        List<TableDto> tables = execute(connection -> {
            DatabaseMetaData metaData = connection.getMetaData();
            List<TableDto> list = new ArrayList<>();
            // The catalog comes from the connection and the schema from the dialect given the
            // login user; the type is upper-cased, so "table" matches TABLE, and "%" selects every
            // table name.
            try (ResultSet rs = metaData.getTables(connection.getCatalog(), dialect.getSchema(metaData.getUserName()), "%", new String[]{tableType.toUpperCase()})) {
                while (rs.next()) {
                    // Only name and remarks are read; columns stay unset unless isLoadColumn is
                    // true.
                    list.add(new TableDto(rs.getString("TABLE_NAME"), rs.getString("REMARKS")));
                }
            }
            return list;
        });
        if (isLoadColumn) {
            for (TableDto table : tables) {
                // Each table's columns are read through their own execute call, so N tables cost N
                // more metadata calls.
                table.setColumns(loadTableColumn(table.getTableName()));
            }
        }
        // The dialect gets the final say on the list, after columns are attached.
        return dialect.mergeSpecificTable(tables);
    }

    /**
     * 加载表的列
     *
     * @param tableName 表名
     * @return 列列表
     * @throws SQLException sql exception
     */
    public List<ColumnDto> loadTableColumn(String tableName) throws SQLException {
        BaseStructureDialect dialect = DialectManager.getStructureDialect(driverType);
        return execute(connection -> {
            DatabaseMetaData metaData = connection.getMetaData();
            // The schema is worked out once per call and used for both the key and column lookups
            // so the two agree.
            String schema = dialect.getSchema(metaData.getUserName());
            Set<String> pks = new HashSet<>();
            // Primary keys are read first into a set so each column can be flagged in one pass; a
            // composite key flags every member column.
            try (ResultSet rs = metaData.getPrimaryKeys(connection.getCatalog(), schema, tableName)) {
                while (rs.next()) {
                    pks.add(rs.getString("COLUMN_NAME"));
                }
            }
            List<ColumnDto> columns = new ArrayList<>();
            try (ResultSet rs = metaData.getColumns(connection.getCatalog(), schema, tableName, "%")) {
                while (rs.next()) {
                    ColumnDto column = new ColumnDto();
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    // The JDBC type code from java.sql.Types is mapped to ColumnType.
                    column.setDataType(ColumnType.getTypeByCode(rs.getInt("DATA_TYPE")));
                    column.setColumnSize(rs.getInt("COLUMN_SIZE"));
                    // getInt returns 0 when DECIMAL_DIGITS is SQL NULL, as it is for non-numeric
                    // types.
                    column.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
                    column.setColumnDef(rs.getString("COLUMN_DEF"));
                    // Only columnNullable counts as nullable; columnNullableUnknown is treated as
                    // not nullable.
                    column.setNullable(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
                    // IS_AUTOINCREMENT is "YES", "NO" or empty, and empty (unknown) becomes false.
                    column.setAutoincrement("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")));
                    column.setRemarks(rs.getString("REMARKS"));
                    // Matched by exact, case-sensitive name against the key set.
                    column.setPk(pks.contains(column.getColumnName()));
                    columns.add(column);
                }
            }
            // The dialect gets the still-open connection and the table name along with the columns
            // for its final adjustments.
            return dialect.mergeSpecificColumns(connection, tableName, columns);
        });
    }

    /**
     * 加载查询语句结果的列
     *
     * @param sql 查询语句
     * @return 列列表
     * @throws SQLException sql exception
     */
    public List<ColumnDto> loadSqlColumn(String sql) throws SQLException {
        return execute(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // Only metadata is needed, so at most one row is fetched, but the query really
                // runs; it is executed with no parameters bound, so SQL with ? placeholders fails
                // here.
                ps.setMaxRows(1);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    List<ColumnDto> columns = new ArrayList<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        ColumnDto column = new ColumnDto();
                        // The label, not the base column name, so aliases appear as written in the
                        // SELECT.
                        column.setColumnName(metaData.getColumnLabel(i));
                        column.setDataType(ColumnType.getTypeByCode(metaData.getColumnType(i)));
                        // Precision and scale stand in for size and digits; default value, remarks
                        // and key flag are not read from result metadata and stay unset.
                        column.setColumnSize(metaData.getPrecision(i));
                        column.setDecimalDigits(metaData.getScale(i));
                        // As for tables, unknown nullability counts as not nullable.
                        column.setNullable(metaData.isNullable(i) == ResultSetMetaData.columnNullable);
                        column.setAutoincrement(metaData.isAutoIncrement(i));
                        columns.add(column);
                    }
                    return columns;
                }
            }
        });
    }
}
