/*
 * Builds an ALTER TABLE statement that drops one column, from the table and column names given to
 * the constructor; no dialect lookup or support check takes part.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

/**
 * 删除指定表中的列
 */
public class DropColumnBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    private final String columnName;

    public DropColumnBuilder(BaseComponent baseComponent, String tableName, String columnName) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
        this.columnName = columnName;
    }

    @Override
    public int sqlType() {
        return SqlType.DROP_COLUMN;
    }

    @Override
    public String build() {
        // Both names are inserted exactly as passed, with no quoting or validation, so callers
        // must supply ready-to-use identifiers.
        return "ALTER TABLE " + tableName + " DROP COLUMN  " + columnName;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

}
