/*
 * Builds a select of a single column chosen at run time by the fieldName parameter. The
 * ${fieldName} text is spliced in raw, so it is placed inside an if tag whose test accepts only
 * names that match, ignoring case, a known column or field name. When the test fails, the if adds
 * nothing to the statement.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.LinkedHashSet;
import java.util.Set;

import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class GetValueProcessor extends BaseProcessor {
    public GetValueProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) {
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource("select <if test='" + knownFieldTest() + "'>${fieldName}</if> from " + jpaTableDto.getName() + " " +
                addLogicConditions(jpaTableDto.getColumns())
        );
    }

    /**
     * Builds the OGNL test for that if tag. The LinkedHashSet drops a field name that equals its
     * column name and keeps the order of the columns. For column user_name with field userName the
     * test is: fieldName != null and (false or fieldName.equalsIgnoreCase("user_name") or
     * fieldName.equalsIgnoreCase("userName")). The leading false lets each name be added with " or
     * "; with no columns the test is always false.
     */
    private String knownFieldTest() {
        Set<String> names = new LinkedHashSet<>();
        for (JpaColumnDto column : jpaTableDto.getColumns()) {
            names.add(column.getName());
            names.add(column.getField().getName());
        }
        StringBuilder sb = new StringBuilder("fieldName != null and (false");
        for (String name : names) {
            sb.append(" or fieldName.equalsIgnoreCase(\"").append(name).append("\")");
        }
        return sb.append(")").toString();
    }
}
