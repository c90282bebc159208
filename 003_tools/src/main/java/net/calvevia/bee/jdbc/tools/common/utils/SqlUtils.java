/*
 * Builds CREATE TABLE IF NOT EXISTS SQL for a given driver type. The columns come either from an
 * entity class's JPA mapping or from column metadata already read from a database. Both overloads
 * build a JdbcComponent and open a CreateTableBuilder with the table name, comment and notExists.
 * They then chain each column's name, comment, Java type, size, scale, auto-increment flag,
 * primary-key flag, default value and nullability onto the builder. Calling build produces the
 * statement.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

import java.util.List;

import javax.persistence.GenerationType;

import net.calvevia.bee.jdbc.tools.JdbcBuilder;
import net.calvevia.bee.jdbc.tools.JdbcComponent;
import net.calvevia.bee.jdbc.tools.component.splice.builder.CreateTableBuilder;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.JpaModelUtils;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

public class SqlUtils {

    public static String createTable(Class<?> dto, DriverType driverType, List<String> includeFields, List<String> excludeFields){
        JpaTableDto table = JpaModelUtils.getJpaTable(dto);
        JdbcComponent jdbcComponent = JdbcBuilder.create(driverType).build();
        CreateTableBuilder component = jdbcComponent.splice().createTable(table.getName())
                .comment(table.getComment())
                .notExists();
        // A column is kept only if it is in the include list (a null or empty list keeps all) and
        // not in the exclude list. For example, include [id, name] with exclude [name] keeps only
        // id.
        for (JpaColumnDto column : table.getColumns()) {
            if((!CollectionUtils.isEmpty(includeFields) && !includeFields.contains(column.getName()))
                    || (!CollectionUtils.isEmpty(excludeFields) && excludeFields.contains(column.getName()))){
                continue ;
            }
            // Only GenerationType.AUTO counts as auto-increment. A column mapped as nullable is
            // forced to NOT NULL if it has any generation strategy or is a primary key. A column
            // mapped as not nullable stays not nullable.
            component
                    .columnName(column.getName())
                    .comment(column.getComment())
                    .javaType(column.getDataType().getJavaType())
                    .columnSize(column.getLength())
                    .decimalDigits(column.getScale())
                    .autoIncrement(GenerationType.AUTO.equals(column.getStrategy()))
                    .pk(column.isPk())
                    .defaultValue(column.getDefaultValue())
                    .nullable(column.isNullable()?(column.getStrategy() != null || column.isPk())?false:true:column.isNullable());
        }
        // If every column was filtered out, build is still called with no columns added.
        return component.build();
    }
    public static String createTable(String tableName, String comment, DriverType driverType, List<ColumnDto> columns){
        JdbcComponent jdbcComponent = JdbcBuilder.create(driverType).build();
        CreateTableBuilder component = jdbcComponent.splice().createTable(tableName)
                .comment(comment)
                .notExists();
        // Unlike the JPA overload, this one emits every column without filtering. A nullable
        // column becomes NOT NULL when it is auto-increment or a primary key.
        for (ColumnDto column : columns) {
            component
                    .columnName(column.getColumnName())
                    .comment(column.getRemarks())
                    .javaType(column.getDataType().getJavaType())
                    .columnSize(column.getColumnSize())
                    .decimalDigits(column.getDecimalDigits())
                    .autoIncrement(column.isAutoincrement())
                    .pk(column.isPk())
                    .defaultValue(column.getColumnDef())
                    .nullable(column.isNullable()?!column.isAutoincrement()&&!column.isPk():column.isNullable());
        }
        return component.build();
    }
}
