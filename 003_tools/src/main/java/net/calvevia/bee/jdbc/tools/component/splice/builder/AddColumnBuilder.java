/*
 * Column builder that hands EditColumnBuilder the "ADD" keyword and, unlike the change builder,
 * runs no support check itself.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;

public class AddColumnBuilder extends EditColumnBuilder<AddColumnBuilder> {
    public AddColumnBuilder(BaseComponent baseComponent, String tableName, String columnName) {
        super(baseComponent, tableName, columnName, "ADD");
    }

}
