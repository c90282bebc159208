/*
 * Builds a DROP TABLE statement for one table, with an existence clause added only after exists()
 * is called. Unlike the database variant, construction never checks support; only exists() is
 * guarded.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.utils.ExistsUtils;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

/**
 * 删除指定表构建
 */
public class DropTableBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    /**
     * Stays null unless exists() sets it to true, which happens only when checkSupport() allows
     * it.
     */
    private Boolean exists;

    public DropTableBuilder(BaseComponent baseComponent, String tableName) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
    }

    /**
     * 使用(if exists)删除
     *
     * @return DropTableBuilder
     */
    public DropTableBuilder exists() {
        if (checkSupport()) {
            this.exists = true;
        }
        return this;
    }

    @Override
    public int sqlType() {
        return SqlType.DROP_TABLE;
    }

    @Override
    public String build() {
        // ExistsUtils.ddl turns the null or true flag into the clause text, and the table name is
        // appended directly after it.
        return "DROP TABLE" + ExistsUtils.ddl(exists) + tableName;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

}
