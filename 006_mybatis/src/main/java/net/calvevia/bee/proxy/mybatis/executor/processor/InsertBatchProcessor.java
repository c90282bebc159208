/*
 * Rewrites a batch-insert mapped statement at execution time. createSqlSource registers
 * placeholder text made of the INSERT_BATCH marker followed by the entity class name. rewrite
 * later parses that marker back into a class, stamps each list element's logical-delete fields
 * with their not-deleted value, and builds a dialect-specific foreach insert script. The rebuilt
 * statement replaces the MappedStatement argument of the intercepted invocation, so the executor
 * runs the generated SQL. Key generation settings come from getKey in the base class.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.JdbcBuilder;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteDialect;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BatchInsertDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;
import net.calvevia.bee.proxy.core.utils.jpa.JpaModelUtils;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaTableDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;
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

public class InsertBatchProcessor extends BaseProcessor {

    /**
     * Marker prefix that rewrite strips from the bound SQL to recover the class name, so it must
     * match the text produced by createSqlSource.
     */
    public static final String INSERT_BATCH = "INSERT BATCH";

    public InsertBatchProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) throws Exception {
        String sql = boundSql.getSql();
        // The parameter must be a Map that holds the entities under "list"; a non-map parameter
        // fails at this cast.
        List<?> list = CastUtils.cast(((Map<?,?>)parameter).get("list"));
        Class<?> clas = null;
        if(list != null && !list.isEmpty()){
            // For example, "INSERT BATCH a.b.Order" becomes "a.b.Order", which is then loaded
            // through the CrudUtils class loader.
            String className = sql.replace(INSERT_BATCH, "").trim();
            clas = CrudUtils.class.getClassLoader().loadClass(className);
            JpaTableDto jpaTableDto = JpaModelUtils.getJpaTable(clas);
            // Null elements are skipped here, but they stay in the list that the foreach later
            // iterates.
            for (Object obj:list) {
                if(obj == null) {
                    continue;
                }
                for (JpaColumnDto column : jpaTableDto.getColumns()) {
                    if (column.getTableLogic() != null) {
                        TableLogic tableLogic = column.getTableLogic();
                        column.getField().setAccessible(true);
                        // Overwrites any value the caller put in a logical-delete field with
                        // noDelFlag converted to the field's type, so every non-null inserted row
                        // starts as not deleted.
                        column.getField().set(obj, ValueConvertUtils.convert(tableLogic.noDelFlag(), column.getField().getType()));
                        column.getField().setAccessible(false);
                    }
                }
            }
            DataSource dataSource = CrudUtils.dataSource(invocation);
            DriverType type = JdbcBuilder.create().getDriverType(dataSource);
            BaseExecuteDialect baseExecuteDialect = DialectManager.getExecuteDialect(type);
            SQL insertSql = new SQL().INSERT_INTO(jpaTableDto.getName());
            // Only insertable columns take part. The column array and the field-name set are
            // filled in the same order, so the dialect's per-row content lines up with the column
            // list. The LinkedHashSet keeps that order but collapses duplicate field names.
            List<JpaColumnDto> columns = jpaTableDto.getColumns().stream().filter(JpaColumnDto::isInsertable).collect(Collectors.toList());
            Set<String> fieldNames = new LinkedHashSet<>();
            String[] columnArr = new String[columns.size()];
            for (int i=0;i<columns.size();i++){
                JpaColumnDto col = columns.get(i);
                fieldNames.add(col.getField().getName());
                columnArr[i] = col.getName();
            }
            insertSql.INTO_COLUMNS(columnArr);
            // The dialect supplies the foreach item name, index, open, separator, close and the
            // per-row content for these field names.
            BatchInsertDto dto = baseExecuteDialect.buildBatchInsert(fieldNames, false);
            // Content that starts with "select" (union-select style) is appended directly;
            // otherwise " values " goes before the foreach. The index name falls back to "index"
            // when the dialect gives none.
            sql = insertSql.toString() + (dto.getContent().trim().toLowerCase().startsWith("select") ? " " :" values ") + String.format("<foreach item=\"%s\" index=\"%s\" collection=\"%s\" open=\"%s\" separator=\"%s\" close=\"%s\">%s</foreach>",
                    dto.getItem(), dto.getIndex() == null ? "index" : dto.getIndex(), "list", dto.getOpen(), dto.getSeparator(), dto.getClose(), dto.getContent());
            // Wrapping the text in a script tag makes the language driver parse the foreach as
            // dynamic XML.
            SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
            BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
            // Swaps in a copy of the mapped statement that carries the newly bound SQL.
            invocation.getArgs()[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = MapperUtils.copyFromNewSql(ms, newBoundSql);
        } else {
            // A null or empty list is rejected rather than producing an insert with no rows.
            throw new MybatisException("empty list");
        }
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource(INSERT_BATCH + " " + entityClass.getName());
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
