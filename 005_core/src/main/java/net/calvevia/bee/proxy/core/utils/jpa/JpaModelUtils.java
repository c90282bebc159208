/*
 * Derives and caches, per class, a JpaTableDto with table name, comment and columns. The name
 * comes from @Table, falling back to the snake case of the simple class name; a name containing
 * select is turned into a parenthesized subquery aliased entity and marked as not a table. Columns
 * come from the ClassLoaderUtils property map built with JpaLoadUtils::loadJpaColumn.
 */
package net.calvevia.bee.proxy.core.utils.jpa;

import javax.persistence.Table;

import net.calvevia.bee.proxy.core.utils.ColumnUtils;
import net.calvevia.bee.proxy.core.utils.ExpireMap;
import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.classloader.ClassLoaderUtils;
import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableExtra;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;

/**
 * jpa模型工具类
 */
public class JpaModelUtils {
    /**
     * 模型与jpa表的关系缓存
     */
    private final static ExpireMap<Class<?>, JpaTableDto> CLASS_CACHE = new ExpireMap<>(1000 * 60 * 60, 1000);

    private final static String SELECT = "select";

    /**
     * 根据class获取对应的jpa表信息
     *
     * @param classZ
     * @return
     */
    public static JpaTableDto getJpaTable(Class<?> classZ) {
        return CLASS_CACHE.computeIfAbsent(classZ, v -> loadJpaTable(classZ));
    }

    private static JpaTableDto loadJpaTable(Class<?> classZ) {
        Table table = classZ.getAnnotation(Table.class);
        TableExtra tableExtra = classZ.getAnnotation(TableExtra.class);
        JpaTableDto tableDto = new JpaTableDto();
        if (table != null) {
            tableDto.setName(table.name());
            // The check ignores case, so "select * from t" becomes "(select * from t) entity".
            if (table.name().toLowerCase().contains(SELECT)) {
                tableDto.setTable(false);
                tableDto.setName("(" + table.name() + ") entity");
            }
        }
        if (tableExtra != null) {
            tableDto.setComment(tableExtra.comment());
        }
        // Also covers @Table present with an empty name.
        if (StringUtils.isEmpty(tableDto.getName())) {
            tableDto.setName(ColumnUtils.toSnakeCase(classZ.getSimpleName()));
        }
        // loadJpaColumn runs only if this call is the one that builds the ClassLoaderUtils cache
        // entry for the class; column order follows the field order of that map.
        for (ClassMethodDto<JpaColumnDto> value : ClassLoaderUtils.getClassMethod(classZ, JpaLoadUtils::loadJpaColumn).values()) {
            // Transient properties have no column and are skipped.
            if (value.getColumn() != null)
                tableDto.getColumns().add(value.getColumn());
        }
        return tableDto;
    }

}
