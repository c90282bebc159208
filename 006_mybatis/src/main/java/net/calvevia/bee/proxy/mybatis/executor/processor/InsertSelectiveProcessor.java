/*
 * Builds an insert that lists only the columns that have values, decided on each call from the
 * parameter. createSqlSource registers the INSERT_SELECTIVE marker plus the entity class name.
 * rewrite recovers the class from that text and fills logical-delete fields with their not-deleted
 * value. It then keeps primary-key columns always, string columns only when non-empty, and other
 * columns only when non-null. The resulting INSERT is compiled into a new statement that replaces
 * the intercepted MappedStatement argument.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;
import net.calvevia.bee.proxy.core.utils.jpa.JpaModelUtils;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;
import net.calvevia.bee.proxy.mybatis.common.exception.MybatisException;
import net.calvevia.bee.proxy.mybatis.common.utils.CrudUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.BaseInterceptor;

import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class InsertSelectiveProcessor extends BaseProcessor{

    public static final String INSERT_SELECTIVE = "INSERT SELECTIVE";

    public InsertSelectiveProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) throws Exception {
        String sql = boundSql.getSql();
        Class<?> clas = null;
           // A null entity is rejected before any reflection is done.
           if(parameter == null){
               throw new MybatisException("empty value");
           }
            // For example, "INSERT SELECTIVE a.b.Order" yields "a.b.Order".
            String className = sql.replace(INSERT_SELECTIVE, "").trim();
            clas = CrudUtils.class.getClassLoader().loadClass(className);
            JpaTableDto jpaTableDto = JpaModelUtils.getJpaTable(clas);
            List<JpaColumnDto> fields = new ArrayList<>();
            for (JpaColumnDto column : jpaTableDto.getColumns()) {
                column.getField().setAccessible(true);
                if(column.getTableLogic() != null){
                    TableLogic tableLogic = column.getTableLogic();
                    // The logical-delete value is written before the read below, so that value
                    // decides whether the column is included.
                    column.getField().set(parameter, ValueConvertUtils.convert(tableLogic.noDelFlag(), column.getField().getType()));
                }
                Object obj = column.getField().get(parameter);
                column.getField().setAccessible(false);
                // Primary keys are always included, so a null id is still bound and inserted as
                // NULL.
                if(column.isPk()){
                    fields.add(column);
                }else if(obj instanceof String){
                    // An empty string is treated like null, and the column is left out of the
                    // insert.
                    if(StringUtils.isNotEmpty(obj.toString())){
                        fields.add(column);
                    }
                } else if(obj != null){
                    fields.add(column);
                }
            }
            String[] fieldArr = new String[fields.size()];
            String[] columnArr = new String[fields.size()];
            // Column names and placeholders share an index. For example, field userName mapped to
            // column user_name gives "user_name" and "#{userName}" at the same position.
            for (int i=0;i < fields.size(); i++){
                JpaColumnDto col = fields.get(i);
                fieldArr[i] = "#{" + col.getField().getName() + "}";
                columnArr[i] = col.getName();
            }
            SQL insertSql = new SQL().INSERT_INTO(jpaTableDto.getName());
            insertSql.INTO_COLUMNS(columnArr);
            insertSql.INTO_VALUES(fieldArr);
            sql = insertSql.toString();
            // The script wrapper lets the language driver parse the text as dynamic SQL before
            // binding it to the entity.
            SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
            BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
            invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource(INSERT_SELECTIVE + " " + entityClass.getName());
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
}
