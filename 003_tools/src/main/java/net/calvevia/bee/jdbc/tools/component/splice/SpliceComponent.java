/*
 * Entry point for spliced DDL and SELECT statements: each method returns a new builder bound to
 * this component, whose driver type later picks the dialect for support checks and rendering.
 * Nothing is sent to the database here; callers chain options on the builder and call build for
 * the SQL text. Some builder constructors throw MethodException when the dialect lists them as
 * unsupported, so these factory calls can throw.
 */
package net.calvevia.bee.jdbc.tools.component.splice;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.splice.builder.AddColumnBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.BatchSelectBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.ChangeColumnBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.CreateDataBaseBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.CreateTableBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.DropColumnBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.DropDataBaseBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.DropTableBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.RenameColumnBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.builder.TruncateTableBuilder;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

public class SpliceComponent extends BaseComponent {

    public SpliceComponent(DataSource dataSource, DriverType driverType) {
        super(dataSource, driverType);
    }


    /*DATABASE*/

    public CreateDataBaseBuilder createDataBase(String dataBase) {
        // Throws MethodException at once if the dialect's notSupport list disables this builder.
        return new CreateDataBaseBuilder(this, dataBase);
    }

    public DropDataBaseBuilder dropDataBase(String dataBase) {
        return new DropDataBaseBuilder(this, dataBase);
    }

    /*TABLE*/

    public CreateTableBuilder createTable(String tableName) {
        return new CreateTableBuilder(this, tableName);
    }

    public DropTableBuilder dropTable(String tableName) {
        return new DropTableBuilder(this, tableName);
    }

    public TruncateTableBuilder truncateTable(String tableName) {
        return new TruncateTableBuilder(this, tableName);
    }

    /*COLUMN*/

    public AddColumnBuilder addColumn(String tableName, String columnName) {
        return new AddColumnBuilder(this, tableName, columnName);
    }

    public DropColumnBuilder dropColumn(String tableName, String columnName) {
        return new DropColumnBuilder(this, tableName, columnName);
    }

    public ChangeColumnBuilder changeColumn(String tableName, String columnName) {
        // Builds with the MODIFY keyword and throws MethodException if the dialect disables it.
        return new ChangeColumnBuilder(this, tableName, columnName);
    }

    public RenameColumnBuilder renameTableName(String tableName, String targetName) {
        return new RenameColumnBuilder(this, tableName, targetName);
    }

    /*SELECT*/

    public BatchSelectBuilder batchSelect(List<String> columns, List<Map<String, Object>> datas) {
        // Each map is one row and columns fixes the select list order; a column missing from a map
        // renders as null. The lists are kept, not copied, so later changes show in build.
        return new BatchSelectBuilder(this, columns, datas);
    }

}
