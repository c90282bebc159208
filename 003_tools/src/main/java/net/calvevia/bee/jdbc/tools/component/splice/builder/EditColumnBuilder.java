/*
 * Builds an ALTER TABLE statement that adds or changes one column, with the verb passed in as
 * type. The generic self type lets subclasses keep their own type through chained calls;
 * CastUtils.cast(this) returns the same instance. build() has the dialect repair the column, then
 * relaxes NOT NULL when no default exists, renders the column, and appends a FIRST or AFTER
 * placement.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;

/**
 * 修改指定列工具
 */
class EditColumnBuilder<T extends EditColumnBuilder<?>> extends BaseColumnBuilder<T> implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    /**
     * Inserted between the table name and COLUMN, so a type of ADD gives "ALTER TABLE t ADD COLUMN
     * ...".
     */
    private final String type;

    private Boolean first;

    private String afterColumnName;

    public EditColumnBuilder(BaseComponent baseComponent, String tableName, String columnName, String type) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
        this.type = type;
        this.column = new SpliceColumnDto(columnName);
    }


    /**
     * Clears any AFTER target, so first() and after() cancel each other and only the last call
     * takes effect.
     */
    public T first() {
        if (checkSupport()) {
            this.first = true;
            this.afterColumnName = null;
        }
        return CastUtils.cast(this);
    }

    /**
     * 修改后列放置位置
     *
     * @param columnName 放置到该列的后面
     * @return T
     */
    public T after(String columnName) {
        if (checkSupport()) {
            this.afterColumnName = columnName;
            // Resetting first keeps FIRST and AFTER from both appearing in the statement.
            this.first = null;
        }
        return CastUtils.cast(this);
    }

    /**
     * 覆盖自己的
     *
     * @param remarks
     * @return T
     */
    @Override
    public T comment(String remarks) {
        if (checkSupport()) {
            return super.comment(remarks);
        }
        return CastUtils.cast(this);
    }

    @Override
    public int sqlType() {
        return 5;
    }

    @Override
    public String build() {
        BaseSpliceDialect spliceDialect = DialectManager.getSpliceDialect(component().getDriverType());
        StringBuilder sql = new StringBuilder();
        // 修复列
        spliceDialect.repairColumn(column);
        // Runs after repairColumn, so it sees the repaired state. A NOT NULL column with an empty
        // default is switched to nullable, so build() never emits NOT NULL without a default. The
        // change stays on the column for later builds.
        if (!column.isNullable() && StringUtils.isEmpty(column.getDefaultValue())) {
            // 防止列不为空并且没有默认值无法添加或修改,如真要这样，请拼接sql代码
            column.setNullable(true);
        }
        createColumnSql(this.column, sql, spliceDialect);
        // A null first counts as false, and an AFTER target that is null or only whitespace adds
        // nothing.
        return "ALTER TABLE " + tableName + " " + type + " COLUMN " + sql.toString() + (first != null && first ? " FIRST" : "") + ((afterColumnName == null || afterColumnName.trim().length() == 0) ? "" : (" AFTER " + afterColumnName));
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }
}
