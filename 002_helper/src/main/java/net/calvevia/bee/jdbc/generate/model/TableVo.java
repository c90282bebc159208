/*
 * One database table for code templates: its SQL name, remarks, alias and the columns in the order
 * they were added. Class names come from the SQL name after a configured prefix is removed. The
 * prefix list is static, so setRemovePrefixs changes it for every table and has to run before
 * class names are built.
 */
package net.calvevia.bee.jdbc.generate.model;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.jdbc.generate.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;

/**
 * 模板中的表
 */
public class TableVo {

    /**
     * 去掉的表名前缀, 逗号分隔
     */
    private static String removePrefixs;

    private String sqlName;

    private String remarks;

    private String tableAlias;

    private final List<ColumnVo> columns = new ArrayList<>();

    public static void setRemovePrefixs(String removePrefixs) {
        TableVo.removePrefixs = removePrefixs;
    }

    /**
     * 去掉表名的前缀, 没有匹配的前缀则原样返回
     */
    public static String removeTableSqlNamePrefix(String sqlName) {
        if (!StringUtils.isBlank(removePrefixs)) {
            for (String prefix : removePrefixs.split(",")) {
                prefix = prefix.trim();
                // Each prefix is trimmed and compared case-insensitively, and the first match in
                // list order wins. With "t_, sys_" the name T_USER_INFO becomes USER_INFO, and a
                // name that matches none comes back unchanged.
                if (!prefix.isEmpty() && sqlName.toLowerCase().startsWith(prefix.toLowerCase())) {
                    return sqlName.substring(prefix.length());
                }
            }
        }
        return sqlName;
    }

    /**
     * 类名, 去掉前缀的表名转大驼峰
     */
    public String getClassName() {
        return StringUtils.captureName(ColumnUtils.toCamelCase(removeTableSqlNamePrefix(sqlName)));
    }

    public String getClassNameFirstLower() {
        String className = getClassName();
        // Lowers only the first character of getClassName's result, giving the instance-variable
        // form of the class name.
        return Character.toLowerCase(className.charAt(0)) + className.substring(1);
    }

    public void addColumn(ColumnVo column) {
        columns.add(column);
    }

    /**
     * Returns the list held by the table, so changes made by a caller show up in the table's
     * columns.
     */
    public List<ColumnVo> getColumns() {
        return columns;
    }

    public String getSqlName() {
        return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }
}
