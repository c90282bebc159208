/*
 * Builds an ALTER TABLE ... RENAME TO statement that changes a table's name to the target name.
 * The constructor calls checkSupport() and throws MethodException when it returns false. On
 * success, build() only concatenates the two names.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;

/**
 * 重命名表
 */
public class RenameColumnBuilder implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    private final String targetName;

    public RenameColumnBuilder(BaseComponent baseComponent, String tableName, String targetName) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
        this.targetName = targetName;
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

    @Override
    public int sqlType() {
        return SqlType.RENAME_TABLE_NAME;
    }

    @Override
    public String build() {
        // Both names are placed into the statement unquoted and unchecked, so they must already be
        // valid identifiers for the target database.
        return "ALTER TABLE " + tableName + " RENAME TO  " + targetName;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

}
