/*
 * Runs an update by primary key whose SET list is built at call time from a map of column values.
 * createSqlSource writes a template with the literal word updateById where the assignments go,
 * followed by the logic-delete and primary-key conditions. rewrite reads the parameter's "data"
 * map, turns each key into an assignment, puts them in place of that word, and swaps the resulting
 * statement into the invocation.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.BaseInterceptor;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class UpdateByIdProcessor extends BaseProcessor {
  public static final String UPDATE_COLS = "updateById";

  public UpdateByIdProcessor(Configuration configuration, Class<?> entityClass) {
    super(configuration, entityClass);
  }

  @Override
  public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) {
    // Keys listed in these fields are written into the SQL as raw expressions instead of being
    // bound as parameters.
    List<String> fields = BaseProcessor.getUpdateExpressionFields();
    String sql = boundSql.getSql();
    Map<String, Object> data = CastUtils.cast(((Map<String, Object>) parameter).get("data"));
    sql = sql.replace(
        UPDATE_COLS,
        StringUtils.join(
            data.keySet()
                .stream()
                .map(o ->
                    !CollectionUtils.isEmpty(fields) && fields.contains(o) ? o + "=" + data.getOrDefault(o, "null") : o + "=#{data." + o + "}")
                .collect(Collectors.toList()),
            ","));

    SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER
        .createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
    BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
    // The new mappings cover the SET placeholders and come first. The template's own mappings are
    // appended after them, which keeps them in the same order as the question marks, since SET
    // comes before the conditions.
    newBoundSql.getParameterMappings().addAll(boundSql.getParameterMappings());
    invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
  }

  @Override
  public SqlSource createSqlSource() {
    // UPDATE_COLS is replaced with the column assignments in rewrite
    return createSqlSource("UPDATE " + jpaTableDto.getName() + " SET " + UPDATE_COLS + " " + addLogicConditions(jpaTableDto.getColumns()) + createPkSql(jpaTableDto.getColumns()));
  }
}
