/*
 * Supplies the id-based pieces of a save-or-update driven by BaseSaveOrUpdateProcessor. getTotal
 * counts rows whose primary-key columns match the parameter. updateValue rewrites the statement
 * into an UPDATE of non-null updatable columns, followed by the logical-delete conditions and the
 * key match. insertValue rewrites it into an insert built by the base class. Both rewrites swap
 * the MappedStatement argument of the intercepted invocation. The registered text is only "SAVE
 * UPDATE", because the real SQL is built on each call.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.List;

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

public class SaveOrUpdateByIdProcessor extends BaseSaveOrUpdateProcessor {

    public SaveOrUpdateByIdProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    protected void updateValue(Invocation invocation, MappedStatement ms, Object parameter) {
        if(parameter == null){
            throw new MybatisException("empty value");
        }
        StringBuilder colStr = new StringBuilder();
        //set字段拼接processor
        for (JpaColumnDto column : jpaTableDto.getColumns()) {
            // Key columns are never in SET. Each updatable column sits in an if test, so null
            // properties leave their columns untouched. For example, name=null and age=3 yield
            // only "age = #{age},", and the set tag drops the trailing comma.
            if( !column.isPk() && column.isUpdatable()){
                colStr.append("<if test=\"").append(column.getField().getName()).append(" != null\">")
                        .append(column.getName()).append(" = #{").append(column.getField().getName()).append("},")
                        .append("</if>");
            }
        }
        //update标签sql拼接
        String sql = "UPDATE " + jpaTableDto.getName()
                + " <set> " + colStr.toString() + " </set> "
                + addLogicConditions(jpaTableDto.getColumns()) + createPkSql(this.jpaTableDto.getColumns());

        // The generated text is compiled and bound to the entity, then copied into a replacement
        // mapped statement.
        SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
        BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
        invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
    }




    @Override
    protected void insertValue(Invocation invocation, MappedStatement ms, Object parameter) throws Exception {
        if(parameter == null){
            throw new MybatisException("empty value");
        }
        // The insert source comes from the base class, built for this entity parameter.
        SqlSource sqlSource = insertSqlSource(ms, parameter, null);
        BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
        invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
    }

    @Override
    protected long getTotal(Invocation invocation, MappedStatement ms, Object parameter) throws Exception {
        // The intercepted target is the Executor that runs the count query.
        Executor executor = (Executor) invocation.getTarget();
        // Each key column adds its own WHERE condition, and the SQL builder joins them with AND.
        // For example, a single key id gives "SELECT count(*) FROM t WHERE (id=#{id})".
        SQL sql = new SQL().FROM(jpaTableDto.getName()).SELECT("count(*)");
        for (JpaColumnDto column : jpaTableDto.getColumns()) {
            if(column.isPk()){
                sql.WHERE(column.getName() + "=#{" + column.getField().getName() + "}");
            }
        }
        return getTotal(executor, ms, parameter, sql.toString());
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource("SAVE UPDATE");
    }

    @Override
    public KeyGenerator keyGenerator() {
        return getKey().getKeyGenerator();
    }


    @Override
    public String keyProperty() {
        return getKey().getKeyProperty();
    }

    @Override
    public String keyColumn() {
        return getKey().getKeyColumn();
    }

    /**
     * mybatis 主键id = #{主键id}
     * @param columns
     * @return
     */
    @Override
    protected String createPkSql(List<JpaColumnDto> columns) {
        StringBuilder sb = new StringBuilder();
        int i  = 0;
        for (JpaColumnDto column : columns) {
            if(column.isPk()){
                // Each key column appends " and col = #{field}". For example, keys a and b produce
                // " and a = #{a} and b = #{b}".
                sb.append(" and ").append(column.getName()).append(" = #{").append(column.getField().getName()).append("}");
                i++;
            }
        }
        return sb.toString();
    }

}
