/*
 * Updates an entity by primary key where the parameter is the entity object itself. The whole
 * statement is fixed once in createSqlSource: each updatable non-key column is set only when its
 * field is non-null. The statement ends with the logic-delete and primary-key conditions. rewrite
 * does nothing, so this SQL runs unchanged.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.List;

import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class UpdateEntityByIdProcessor extends BaseProcessor {

  public UpdateEntityByIdProcessor(Configuration configuration, Class<?> entityClass) {
    super(configuration, entityClass);
  }

  @Override
  public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql,
      Object parameter) {

  }

  @Override
  public SqlSource createSqlSource() {
    StringBuilder colStr = new StringBuilder();
    for (JpaColumnDto column : jpaTableDto.getColumns()) {
      if (!column.isPk() && column.isUpdatable()) {
        // Field names have no "entity." prefix because here the parameter is the entity itself,
        // not a map that wraps it.
        colStr.append("<if test=\"")
            .append(column.getField().getName()).append(" != null\">")
            .append(column.getName()).append(" = #{").append(column.getField().getName())
            .append("},").append("</if>");
      }
    }
    return createSqlSource(
        "UPDATE "
            + jpaTableDto.getName()
            + " <set> "
            + colStr.toString()
            + " </set> " + addLogicConditions(jpaTableDto.getColumns()) + createPkSql(jpaTableDto.getColumns()));
  }

  @Override
  protected String createPkSql(List<JpaColumnDto> columns) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (JpaColumnDto column : columns) {
      if (column.isPk()) {
        sb.append(" and ").append(column.getName()).append(" = #{")
            .append(column.getField().getName()).append("}");
        i++;
      }
    }
    return sb.toString();
  }
}
