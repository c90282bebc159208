/*
 * Builds wrapper SQL that puts a query in a subquery for counting or for field projection, and
 * reads values by property path from maps or beans through MyBatis MetaObject.
 */
package net.calvevia.bee.jdbc.tools.common.utils.execute;

import java.util.Set;

import net.calvevia.bee.proxy.core.utils.StringUtils;

import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * 语句与参数工具
 */
public class ParameterUtils {

    /**
     * 包装成查询总数的语句, 原语句中的?顺序不变
     */
    public static String packageCountSql(String sql) {
        return "select count(1) from (" + sql + ") count_tmp";
    }

    /**
     * 包装成只查询指定字段的语句
     */
    public static String packageFieldSql(String sql, Set<String> fields) {
        // Fields are joined by commas as given, e.g. id and name give "select id,name from (...)
        // field_tmp".
        return "select " + StringUtils.join(fields, ",") + " from (" + sql + ") field_tmp";
    }

    /**
     * 从Map或bean中取值, 名称可为item.prop形式的路径
     */
    public static Object getValue(String name, Object parameter) {
        return SystemMetaObject.forObject(parameter).getValue(name);
    }
}
