/*
 * Turns rows of column-to-value maps into one SQL text: each row becomes a SELECT of literal
 * values aliased by column name, and rows are joined with UNION. The dialect's union table name,
 * when set, adds a FROM to every SELECT. The constructor rejects dialects that disable this
 * builder.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import java.util.List;
import java.util.Map;

import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;
import net.calvevia.bee.proxy.core.utils.StringUtils;

public class BatchSelectBuilder implements SpliceBuilder {
    private final BaseComponent baseComponent;
    private final List<String> columns;
    private final List<Map<String, Object>> datas;

    public BatchSelectBuilder(BaseComponent baseComponent, List<String> columns, List<Map<String, Object>> datas) {
        this.baseComponent = baseComponent;
        this.columns = columns;
        this.datas = datas;
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

    @Override
    public int sqlType() {
        return 8;
    }

    @Override
    public String build() {
        // Two rows over columns [id, name] give "select 1 id,'a' name from T union select 2 id,'b'
        // name from T" for union table T; no rows give an empty string.
        StringBuilder sql = new StringBuilder();
        BaseSpliceDialect spliceDialect = DialectManager.getSpliceDialect(component().getDriverType());
        String unionTableName = spliceDialect.unionTableName();
        for (int i = 0; i < datas.size(); i++) {
            if (i != 0) {
                // UNION, not UNION ALL, so identical rows collapse into one.
                sql.append(" union ");
            }
            Map<String, Object> data = datas.get(i);
            sql.append("select ");
            for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                String column = columns.get(columnIndex);
                if (columnIndex != 0) {
                    sql.append(",");
                }
                sql.append(toLiteral(data.get(column))).append(" ").append(column);
            }
            if (!StringUtils.isEmpty(unionTableName)) {
                sql.append(" from ").append(unionTableName);
            }
        }
        return sql.toString();
    }

    @Override
    public BaseComponent component() {
        return this.baseComponent;
    }

    /**
     * null becomes the keyword null, numbers and booleans their toString, anything else a quoted
     * string with backslashes and quotes doubled.
     */
    private static String toLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }
}
