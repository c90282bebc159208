/*
 * Builds a row count over the live rows of the table, such as "select count(1) from user  where
 * deleted=0", or "where 1=1 " when the entity has no logical-delete column. rewrite does nothing.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class GetEntityCountProcessor extends BaseProcessor {
    public GetEntityCountProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) {
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource("select count(1) from " + jpaTableDto.getName() + " " +
                addLogicConditions(jpaTableDto.getColumns())
        );
    }
}
