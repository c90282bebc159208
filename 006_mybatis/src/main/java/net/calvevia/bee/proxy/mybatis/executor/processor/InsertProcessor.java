/*
 * Prepares single-entity inserts. createSqlSource builds a fixed INSERT that lists every
 * insertable column. rewrite runs on each execution and sets each logical-delete field of the
 * parameter to its not-deleted value before the statement binds it. The fields that carry
 * TableLogic are found by getFields once per parameter class and cached in fieldMaps, so the
 * annotation scan runs only on the first insert of each class. Unlike the batch and selective
 * processors, rewrite leaves the mapped statement unchanged.
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.calvevia.bee.jdbc.tools.common.utils.ReflectionUtils;
import net.calvevia.bee.proxy.core.utils.convert.ValueConvertUtils;
import net.calvevia.bee.proxy.core.utils.jpa.JpaLoadUtils;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;

public class InsertProcessor extends BaseProcessor {

    //缓存类中的成员变量是逻辑删除字段
    private Map<Class<?>, List<FieldLogic>> fieldMaps = new ConcurrentHashMap<>();

    public InsertProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void rewrite(Invocation invocation, MappedStatement ms, BoundSql boundSql, Object parameter) throws Exception {
        if(parameter != null){
            // Keyed by the parameter's runtime class, so a subclass of the entity gets its own
            // scan and cache entry.
            List<FieldLogic> fieldLogics = fieldMaps.computeIfAbsent(parameter.getClass(), aClass -> getFields(parameter.getClass()));
            for (FieldLogic fieldLogic : fieldLogics) {
                fieldLogic.getField().setAccessible(true);
                // Replaces whatever value the caller set with noDelFlag converted to the field
                // type.
                fieldLogic.getField().set(parameter, ValueConvertUtils.convert(fieldLogic.tableLogic.noDelFlag(), fieldLogic.getField().getType()));
                fieldLogic.getField().setAccessible(false);
            }
        }
    }

    private List<FieldLogic> getFields(Class<?> clazz){
        List<FieldLogic> list = new ArrayList<>();
        List<Field> fields = ReflectionUtils.getAllFieldsExcludeTransient(clazz);
        for (Field field : fields) {
            PropertyDescriptor pd = null;
            try {
                // PropertyDescriptor needs bean-style accessors. A field without them throws
                // IntrospectionException, which is printed, and that field is skipped even if it
                // is annotated.
                pd = new PropertyDescriptor(field.getName(), clazz);
                Method readMethod = pd.getReadMethod();
                Method writeMethod = pd.getWriteMethod();
                // The annotation is looked up on the getter, the setter or the field itself.
                TableLogic tableLogic = JpaLoadUtils.getAnnotation(readMethod, writeMethod, field, TableLogic.class);
                if(tableLogic != null){
                    list.add(new FieldLogic(field, tableLogic));
                }
            } catch (IntrospectionException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public SqlSource createSqlSource() {
        return createSqlSource(insertSql());
    }

    private String insertSql() {
        SQL sql = new SQL().INSERT_INTO(jpaTableDto.getName());
        List<JpaColumnDto> columns = jpaTableDto.getColumns().stream().filter(JpaColumnDto::isInsertable).collect(Collectors.toList());
        for (JpaColumnDto columnDto: columns ) {
            // A primary key with a generation strategy gets two if tests. When the property is
            // set, its bound value is inserted; otherwise the literal null is written for that
            // column.
            if(columnDto.getStrategy() != null && columnDto.isPk()) {
                //把主键id=null 变成 if标签，如果有值就用具体的值，没值就是null
                sql.VALUES(columnDto.getName(), "<if test=\"" + columnDto.getField().getName() + " != null\">#{" +  columnDto.getField().getName() + "}</if>" +
                        "<if test=\"" + columnDto.getField().getName() + " == null\">null</if>"
                );
            } else {
                sql.VALUES(columnDto.getName(), "#{" + columnDto.getField().getName() + "}");
            }
        }
        // Newlines from the SQL builder become spaces, giving one-line statement text.
        return sql.toString().replaceAll("\n", " ");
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
     * Pairs a field with its TableLogic annotation, so noDelFlag can be read on each insert
     * without scanning again.
     */
    static class FieldLogic{
        private Field field;
        private TableLogic tableLogic;

        public FieldLogic(Field field, TableLogic tableLogic) {
            this.field = field;
            this.tableLogic = tableLogic;
        }

        public Field getField() {
            return field;
        }

        public TableLogic getTableLogic() {
            return tableLogic;
        }
    }
}
