/*
 * Builds a statement that removes every row of one table through TRUNCATE. Support is checked once
 * in the constructor, which throws MethodException when checkSupport() is false, so any built
 * instance can render its SQL.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

/**
 * 清空表
 */
public class TruncateTableBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    public TruncateTableBuilder(BaseComponent baseComponent, String tableName) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

    @Override
    public int sqlType() {
        return SqlType.TRUNCATE_TABLE;
    }

    @Override
    public String build() {
        // The table name is appended as passed, with no quoting or schema handling.
        return "truncate table " + tableName;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

}
