/*
 * Builds a CREATE DATABASE statement, optionally with an exists clause, after checking in the
 * constructor that the dialect supports it.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.common.utils.ExistsUtils;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

public class CreateDataBaseBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;
    private final String dataBase;
    /**
     * Stays null until notExists sets it to false; ExistsUtils.ddl turns it into the clause text.
     */
    private Boolean exists;

    public CreateDataBaseBuilder(BaseComponent baseComponent, String dataBase) {
        this.baseComponent = baseComponent;
        this.dataBase = dataBase;
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

    public CreateDataBaseBuilder notExists() {
        // On an unsupported dialect nothing changes besides the dialect's warning log, leaving
        // exists null.
        if (checkSupport()) {
            this.exists = false;
        }
        return this;
    }

    @Override
    public int sqlType() {
        return SqlType.CREATE_DATA_BASE;
    }

    @Override
    public String build() {
        // No space is added here, so the gaps around the name come from ExistsUtils.ddl's text.
        return "CREATE DATABASE" +
                ExistsUtils.ddl(this.exists) +
                dataBase;
    }

    @Override
    public BaseComponent component() {
        return this.baseComponent;
    }
}
