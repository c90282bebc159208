/*
 * Builds a DROP DATABASE statement for one database name, optionally with an existence clause. The
 * constructor runs checkSupport() immediately and throws MethodException when it returns false, so
 * unsupported components fail on construction instead of at build().
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.common.utils.ExistsUtils;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

/**
 * 删除指定数据库构建
 */
public class DropDataBaseBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String dataBase;

    /**
     * Stays null unless exists() sets it to true; build() hands it to ExistsUtils.ddl for the
     * existence clause.
     */
    private Boolean exists;

    public DropDataBaseBuilder(BaseComponent baseComponent, String dataBase) {
        this.baseComponent = baseComponent;
        this.dataBase = dataBase;
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

    /**
     * 使用(if exists)删除
     *
     * @return DropDataBaseBuilder
     */
    public DropDataBaseBuilder exists() {
        if (checkSupport()) {
            this.exists = true;
        }
        return this;
    }

    @Override
    public int sqlType() {
        return SqlType.DROP_DATA_BASE;
    }

    @Override
    public String build() {
        // The database name is appended exactly as passed, right after whatever text
        // ExistsUtils.ddl returns.
        return "DROP DATABASE" + ExistsUtils.ddl(exists) + dataBase;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

}
