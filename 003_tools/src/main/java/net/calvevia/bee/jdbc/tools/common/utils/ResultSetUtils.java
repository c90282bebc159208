/*
 * Turns the remaining rows of a ResultSet into a list of insertion-ordered maps keyed by column
 * label, leaving the result set after its last row and open for the caller to close.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultSetUtils {

    /**
     * 结果集转换成列表, 每行按列的标签存入Map
     */
    public static List<Map<String, Object>> resultSetToList(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        List<Map<String, Object>> list = new ArrayList<>();
        while (resultSet.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Two columns with the same label keep only the later value.
                row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
            }
            list.add(row);
        }
        return list;
    }
}
