/*
 * Builds save-or-update SQL for one entity, matched on a caller-given list of unique field names
 * instead of the primary key. The call's parameter carries the row under "entity" and the field
 * names under "uniques". getTotal counts rows that match those fields. updateValue and insertValue
 * each build a new statement from the table metadata in jpaTableDto and swap it into the
 * intercepted invocation. Key settings and the primary-key condition bind through the "entity."
 * prefix, because the row is nested inside the parameter.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.Arrays;
import java.util.List;

import net.calvevia.bee.jdbc.tools.common.utils.ObjectUtils;
import net.calvevia.bee.jdbc.tools.common.utils.execute.ParameterUtils;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.mybatis.common.exception.MybatisException;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.BaseInterceptor;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class SaveOrUpdateByUniquesProcessor extends BaseSaveOrUpdateProcessor {

  public SaveOrUpdateByUniquesProcessor(Configuration configuration, Class<?> entityClass) {
    super(configuration, entityClass);
  }

  @Override
  protected void updateValue(Invocation invocation, MappedStatement ms, Object parameter) {
    // An UPDATE needs both the entity and the uniques list from the parameter, so a null parameter
    // is rejected before any SQL is built.
    if (parameter == null) {
      throw new MybatisException("empty value");
    }
    StringBuilder colStr = new StringBuilder();
    for (JpaColumnDto column : jpaTableDto.getColumns()) {
      // Primary-key and non-updatable columns are never set. Each remaining column is wrapped in
      // an if test so null fields are left unchanged. For field userName on column user_name this
      // gives <if test="entity.userName != null">user_name = #{entity.userName},</if>, and
      // MyBatis's set tag drops the last trailing comma.
      if (!column.isPk() && column.isUpdatable()) {
        //if not null
        colStr.append("<if test=\"").append("entity.")
            .append(column.getField().getName()).append(" != null\">")
            .append(column.getName()).append(" = #{").append("entity.").append(column.getField().getName())
            .append("},").append("</if>");
      }
    }
    // uniques holds Java field names, not column names; createUniquesSql matches them against each
    // column's field.
    Object[] uniques = CastUtils.cast(ParameterUtils.getValue("uniques", parameter));
    String sql =
        "UPDATE "
            + jpaTableDto.getName()
            + " <set> "
            + colStr.toString()
            + " </set> " + addLogicConditions(jpaTableDto.getColumns()) + createUniquesSql(uniques, jpaTableDto.getColumns());
    SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER
        .createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
    BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
    // Replacing the MappedStatement argument makes the intercepted executor call run the new SQL
    // instead of the placeholder statement.
    invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
  }

  private String createUniquesSql(Object[] uniques, List<JpaColumnDto> columns) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (JpaColumnDto column : columns) {
      // Each column whose field name is in uniques adds one bound condition. For uniques {"code"}
      // on column code_col this gives " and code_col = #{entity.code}"; with no match it returns
      // an empty string.
      if (ObjectUtils.anyEqual(column.getField().getName(), uniques)) {
        sb.append(" and ").append(column.getName()).append(" = #{entity.")
            .append(column.getField().getName()).append("}");
        i++;
      }
    }
    return sb.toString();
  }

  @Override
  protected void insertValue(Invocation invocation, MappedStatement ms, Object parameter)
      throws Exception {
    if (parameter == null) {
      throw new MybatisException("empty value");
    }
    // Only the nested entity is passed to insertSqlSource, so the column values come from the
    // entity and bind under the "entity" prefix.
    Object entity = ParameterUtils.getValue("entity", parameter);
    SqlSource sqlSource = insertSqlSource(ms, entity, "entity");
    BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
    invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
  }

  @Override
  protected long getTotal(Invocation invocation, MappedStatement ms, Object parameter)
      throws Exception {
    Object[] uniques = CastUtils.cast(ParameterUtils.getValue("uniques", parameter));
    //search by pk
    boolean isPk = false;
    for (JpaColumnDto column : jpaTableDto.getColumns()) {
      // isPk becomes true when a primary-key column's name, ignoring case, appears among uniques.
      if (column.isPk() && ObjectUtils.anyEqual(column.getName().toLowerCase(),
          Arrays.stream(uniques).map(o -> o.toString().toLowerCase()).toArray())) {
        isPk = true;
      }
    }
    Executor executor = (Executor) invocation.getTarget();
    // MyBatis's SQL builder joins successive WHERE calls with AND, so every condition added below
    // narrows the count.
    SQL count = new SQL().FROM(jpaTableDto.getName()).SELECT("count(*)");
    for (JpaColumnDto column : jpaTableDto.getColumns()) {
      if (ObjectUtils.anyEqual(column.getField().getName(), uniques)) {
        count.WHERE(column.getName() + "=#{entity." + column.getField().getName() + "}");
      }

      // The not-deleted filter is added only when the match is not by primary key, as one quoted
      // condition for each column that has table logic.
      if (!isPk && column.getTableLogic() != null) {
        count.WHERE(column.getName() + "='" + column.getTableLogic().noDelFlag() + "'");
      }
    }
    return getTotal(executor, ms, parameter, count.toString());
  }

  @Override
  public SqlSource createSqlSource() {
    // This placeholder source is never run as is: updateValue or insertValue replaces the
    // statement on each call.
    return createSqlSource("SAVE UPDATE");
  }

  @Override
  public KeyGenerator keyGenerator() {
    return getKey().getKeyGenerator();
  }

  @Override
  public String keyProperty() {
    return "entity." + getKey().getKeyProperty();
  }

  @Override
  public String keyColumn() {
    return getKey().getKeyColumn();
  }

  @Override
  protected String createPkSql(List<JpaColumnDto> columns) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (JpaColumnDto column : columns) {
      if (column.isPk()) {
        sb.append(" and ").append(column.getName()).append(" = #{entity.")
            .append(column.getField().getName()).append("}");
        i++;
      }
    }
    return sb.toString();
  }
}
