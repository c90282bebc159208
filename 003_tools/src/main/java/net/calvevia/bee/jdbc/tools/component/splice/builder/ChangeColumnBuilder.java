/*
 * Column builder for the MODIFY keyword that throws MethodException when the dialect disables it.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.common.exception.MethodException;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;

public class ChangeColumnBuilder extends EditColumnBuilder<ChangeColumnBuilder> {
    public ChangeColumnBuilder(BaseComponent baseComponent, String tableName, String columnName) {
        super(baseComponent, tableName, columnName, "MODIFY");
        // Runs after the EditColumnBuilder constructor, since super must come first.
        if (!checkSupport()) {
            throw new MethodException("this constructor not support");
        }
    }

}
