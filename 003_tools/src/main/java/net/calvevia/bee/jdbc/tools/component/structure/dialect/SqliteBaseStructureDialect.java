/*
 * Refines column sizes, decimal digits and date types for SQLite by parsing the CREATE TABLE text
 * stored in sqlite_master. loadSqliteColumn turns each line of that text into a map keyed by
 * COLUMN_NAME plus either COLUMN_SIZE and DECIMAL_DIGITS or dateType. mergeSpecificColumns then
 * matches these maps to the ColumnDto list by name and updates the columns in place. It replaces
 * the base column merge without calling it, so no column is marked as now here.
 */
package net.calvevia.bee.jdbc.tools.component.structure.dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvevia.bee.jdbc.tools.common.enums.ColumnType;
import net.calvevia.bee.jdbc.tools.common.utils.ResultSetUtils;
import net.calvevia.bee.jdbc.tools.component.structure.BaseStructureDialect;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.TableDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * sqlite的类
 *
 */
public class SqliteBaseStructureDialect extends BaseStructureDialect {

    /**
     * 从sqlite表中获取列信息
     */
    private final static String SQLITE_COLUMN = "SELECT  SQL FROM sqlite_master WHERE type='table'  and name = ?";

    /**
     * Captures the shortest text between a pair of parentheses, without them: "DECIMAL(10,2)"
     * yields "10,2" and "VARCHAR(20)" yields "20".
     */
    private final static Pattern PATTERN = Pattern.compile("(?<=\\()(.+?)(?=\\))");

    @Override
    public List<TableDto> mergeSpecificTable(List<TableDto> tableDtos) {
        return tableDtos;
    }

    @Override
    public List<ColumnDto> mergeSpecificColumns(Connection connection, String tableName, List<ColumnDto> columnDtos) {
        List<Map<String, Object>> sqliteColumns = loadSqliteColumn(connection, tableName);

        for (ColumnDto columnDto : columnDtos) {
            for (Map<String, Object> sqliteColumn : sqliteColumns) {
                // Names are compared exactly, case included; if several parsed entries share a
                // name, each applies in turn and the last wins.
                if (columnDto.getColumnName().equals(sqliteColumn.get("COLUMN_NAME"))) {
                    // A parsed size takes precedence over a date type; both size keys are always
                    // put together, so the DECIMAL_DIGITS cast gets a value.
                    if (sqliteColumn.get("COLUMN_SIZE") != null) {
                        columnDto.setColumnSize((Integer) sqliteColumn.get("COLUMN_SIZE"));
                        columnDto.setDecimalDigits((Integer) sqliteColumn.get("DECIMAL_DIGITS"));
                    } else if (sqliteColumn.get("dateType") != null) {
                        // For example "created DATETIME" yields TIMESTAMP, replacing the column's
                        // data type and zeroing its size and digits.
                        columnDto.setDataType((ColumnType) sqliteColumn.get("dateType"));
                        columnDto.setColumnSize(0);
                        columnDto.setDecimalDigits(0);
                    } else {
                        // Reached for bare types such as "name TEXT": digits are cleared but the
                        // existing column size is kept.
                        columnDto.setDecimalDigits(0);
                    }
                }
            }

            // 如果是数值类型则设置小数为0
            if (columnDto.getDataType().getDataCategory() == 1) {
                // Runs after matching, so for category 1 it overrides digits parsed from a type
                // such as "NUMERIC(10,2)".
                columnDto.setDecimalDigits(0);
            }
        }
        return columnDtos;
    }

    /**
     * Returns an empty list when no table row is found or when anything throws, since the catch
     * swallows every exception.
     */
    private static List<Map<String, Object>> loadSqliteColumn(Connection connection, String tableName) {

        try (PreparedStatement stmt = connection.prepareStatement(SQLITE_COLUMN)) {
            stmt.setString(1, tableName);
            ResultSet results = stmt.executeQuery();

            List<Map<String, Object>> maps = ResultSetUtils.resultSetToList(results);
            if (maps.isEmpty()) {
                return new ArrayList<>();
            }

            List<Map<String, Object>> cols = new ArrayList<>();

            // Reads the statement from the first row under the "SQL" key, falling back to "sql"
            // when that is absent.
            String sql = maps.get(0).get("SQL") == null ? maps.get(0).get("sql").toString() : maps.get(0).get("SQL").toString();
            // One definition per line is expected: a line such as "CREATE TABLE t (" also yields
            // an entry, named CREATE, while one-word lines like ")" fail the length check and are
            // skipped.
            String[] sqls = sql.split("\n");
            for (String s : sqls) {
                Map<String, Object> col = new HashMap<>(2);
                String[] parts = s.trim().split(" ", 2);
                if (parts.length >= 2) {
                    // Quotes and commas are stripped, so the line "\"price\" DECIMAL(10,2)," gives
                    // the name price and the type text "DECIMAL(10,2),".
                    col.put("COLUMN_NAME", parts[0].replaceAll("[\",]", ""));

                    // 截取括号中间的列属性
                    String type = parts[1];
                    Matcher matcher = PATTERN.matcher(type);
                    while (matcher.find()) {
                        String group = matcher.group();
                        if (group.contains(",")) {
                            // "10,2" gives size 10 and digits 2; non-numeric text in parentheses
                            // makes parseInt throw, which empties the whole result.
                            col.put("COLUMN_SIZE", Integer.parseInt(group.split(",")[0]));
                            col.put("DECIMAL_DIGITS", Integer.parseInt(group.split(",")[1]));
                        } else {
                            col.put("COLUMN_SIZE", Integer.parseInt(matcher.group()));
                            col.put("DECIMAL_DIGITS", 0);
                        }
                        type = type.replaceFirst("\\(" + group + "\\)", "");
                    }
                    // datetime is tested before date because date is its prefix; a type such as
                    // "timestamp" passes both and reaches the time branch, mapping to TIME.
                    if (type.toLowerCase().startsWith("datetime")) {
                        col.put("dateType", ColumnType.TIMESTAMP);
                    } else if (type.toLowerCase().startsWith("date")) {
                        col.put("dateType", ColumnType.DATE);
                    } else if (type.toLowerCase().startsWith("time")) {
                        col.put("dateType", ColumnType.TIME);
                    }

                    cols.add(col);
                }
            }
            return cols;
        } catch (Exception ignore) {

        }
        return new ArrayList<>();
    }

    @Override
    public DriverType driverType() {
        return DriverType.SQLITE;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public String nowDefault() {
        return null;
    }

}
