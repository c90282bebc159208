/*
 * Decides between insert and update for one entity. rewrite asks the subclass for a count of
 * matching rows, inserts when it is 0, updates when it is 1, and throws MybatisException for any
 * other count. Subclasses supply the count, the insert and the update. insertSqlSource builds an
 * INSERT from the entity's current field values. The protected getTotal helper runs a count SQL
 * through the executor with key generation switched off.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.jdbc.tools.common.utils.ReflectionUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;
import net.calvevia.bee.proxy.mybatis.common.exception.MybatisException;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.BaseInterceptor;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;

public abstract class BaseSaveOrUpdateProcessor extends BaseProcessor {
    public static final String SAVE_UPDATE = "SAVE UPDATE";

    public BaseSaveOrUpdateProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) throws Exception {
        long total = getTotal(invocation, ms, parameter);
        // A count of exactly 0 means no matching row, so the entity is inserted; a negative count
        // falls through to the exception as well.
        if (total == 0) {
            callLog(ms);
            insertValue(invocation, ms, parameter);
        } else if (total == 1) {
            callLog(ms);
            updateValue(invocation, ms, parameter);
        }else {
            throw new MybatisException("Operation more than 1 data is not allowed");
        }

    }

    protected abstract void updateValue(Invocation invocation, MappedStatement ms, Object parameter);

    protected abstract void insertValue(Invocation invocation, MappedStatement ms, Object parameter) throws Exception;

    /**
     * Builds an INSERT for the non-empty fields of the parameter entity. It first writes
     * noDelFlag, converted to the field's type, into each logical-delete field, which changes the
     * caller's object. Key columns are always included even when null; other columns are kept only
     * if non-null, and String values only if non-empty. Placeholders become #{field}, or
     * #{parent.field} when parent is given, so parent "et" with field name gives #{et.name}.
     */
    protected SqlSource insertSqlSource(MappedStatement ms, Object parameter, String parent) throws Exception {
        List<JpaColumnDto> fields = new ArrayList<>();
        for (JpaColumnDto column : jpaTableDto.getColumns()) {
            // Reflection access is opened just for the write and read below and closed again at
            // the next step.
            column.getField().setAccessible(true);
            if (column.getTableLogic() != null) {
                TableLogic logic = column.getTableLogic();
                column.getField().set(parameter, ValueConvertUtils.convert(logic.noDelFlag(), column.getField().getType()));
            }
            Object value = column.getField().get(parameter);
            column.getField().setAccessible(false);
            if (column.isPk()) {
                fields.add(column);
            } else {
                if (value instanceof String) {
                    if (StringUtils.isNotEmpty(value.toString())) {
                        fields.add(column);
                    }
                } else {
                    if (value != null) {
                        fields.add(column);
                    }
                }
            }
        }
        String[] fieldNames = new String[fields.size()];
        String[] columnNames = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            JpaColumnDto column = fields.get(i);
            if (StringUtils.isEmpty(parent)) {
                fieldNames[i] = "#{" + column.getField().getName() + "}";
            } else {
                fieldNames[i] = "#{" + parent + "." + column.getField().getName() + "}";
            }
            columnNames[i] = column.getName();
        }
        // The SQL builder yields INSERT INTO table (cols) VALUES (placeholders), with both arrays
        // in the same order so each column lines up with its own field.
        SQL insertInto = new SQL()
                .INSERT_INTO(jpaTableDto.getName());
        insertInto.INTO_COLUMNS(columnNames);
        insertInto.INTO_VALUES(fieldNames);
        String sql = insertInto.toString();
        return BaseInterceptor.LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
    }

    protected abstract long getTotal(Invocation invocation, MappedStatement ms, Object parameter) throws Exception;


    /**
     * Runs a count query and returns its first result. The SQL is wrapped in a script tag, bound
     * with the parameter, and set on the statement from copyFromNewSql. The key generator is set
     * to NoKeyGenerator for the query so no key is written back into the parameter; afterwards it
     * is set to this processor's keyGenerator(), which is null by default.
     */
    protected long getTotal(Executor executor, MappedStatement ms, Object parameter, String sql) throws Exception {
        callLog(ms);
        SqlSource sqlSource = BaseInterceptor.LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
        ms = MapperUtils.copyFromNewSql(ms, sqlSource.getBoundSql(parameter));
        ReflectionUtils.setFieldValue(ms, "keyGenerator", new NoKeyGenerator());
        List<Object> result = executor.query(ms, parameter, RowBounds.DEFAULT, null);
        // The first row must be a Long for this cast, and an empty result throws
        // IndexOutOfBoundsException.
        long total = (long) result.get(0);
        ReflectionUtils.setFieldValue(ms, "keyGenerator", keyGenerator());
        return total;
    }
}
