/*
 * Builds and runs a single-row insert from a map or a bean. value turns the input into named
 * parameters, and at updateExecute time analyzeSql writes a column list and matching #{...}
 * placeholders into the statement's insert tag. The public addParameter and addParameters
 * overrides do nothing, so value is the only way in; it calls the parent versions directly to
 * bypass them.
 */
package net.calvevia.bee.jdbc.tools.component.execute.actuator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.InsertParameterDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;
import net.calvevia.bee.proxy.core.utils.classloader.ClassLoaderUtils;
import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;

/**
 * Insert Actuator
 */
public final class InsertTableActuator
        extends UpdateActuator<InsertTableActuator, InsertParameterDto> {

    /**
     * 构造函数
     *
     * @param executeComponent E
     * @param executeType      String
     * @param sql              String sql
     */
    public InsertTableActuator(ExecuteComponent executeComponent, String executeType, String sql) {
        super(executeComponent, executeType, sql);
    }

    /**
     * 设置
     *
     * @param value T
     * @param <T>   T
     * @return Actuator
     */
    @SuppressWarnings({"unchecked"})
    public <T> InsertTableActuator value(T value) {
        if (value instanceof Map) {
            // A map is copied in through the parent method, bypassing the no-op override below. A
            // null value is not a Map and fails at getClass with a NullPointerException.
            return super.addParameters(CastUtils.cast(value));
        }

        // 非Map对象, 转换成Map
        Class<?> classZ = value.getClass();

        Map<String, ClassMethodDto<?>> methodDtoMap = ClassLoaderUtils.getClassMethod(classZ);
        for (ClassMethodDto<?> classMethodDto : methodDtoMap.values()) {
            try {
                // Each bean property becomes a parameter named after the property, with the value
                // returned by its read method.
                super.addParameter(classMethodDto.getProperty(),
                        classMethodDto.getReadMethod().invoke(value));
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Any reflection failure stops the conversion, and parameters already added stay
                // in place.
                throw new ExecuteException("bean convent to  map failed");
            }
        }
        return this;
    }

    /**
     * analyze sql
     */
    @Override
    protected void analyzeSql() {
        // insert into xxx (FIELD) values (FIELD_VALUE)
        if (this.parameter.getFields().isEmpty()) {
            // Without declared fields, neither the column list nor the placeholders can be built.
            throw new ExecuteException("field is not allowed  empty");
        }
        String fieldContent = "(" + StringUtils.join(this.parameter.getFields(), ",") + ")  ";

        List<String> valuesField = new ArrayList<>();
        // Each column is matched to a parameter key by trying camel case, then lower snake case,
        // then upper snake case. The first key that exists becomes the placeholder name.
        for (String s : this.parameter.getFields()) {
            // 先匹配字段的驼峰
            if (this.parameter.getParameter().containsKey(ColumnUtils.toCamelCase(s))) {
                valuesField.add(ColumnUtils.toCamelCase(s));
                continue;
            }
            // 下划线小写
            if (this.parameter.getParameter().containsKey(ColumnUtils.toSnakeCase(s).toLowerCase())) {
                valuesField.add(ColumnUtils.toSnakeCase(s).toLowerCase());
                continue;
            }
            // 下划线大写
            if (this.parameter.getParameter().containsKey(ColumnUtils.toSnakeCase(s).toUpperCase())) {
                valuesField.add(ColumnUtils.toSnakeCase(s).toUpperCase());
                continue;
            }
            // No variant matched, so the column name is used unchanged as the placeholder.
            valuesField.add(s);
        }
        // For fields a and b with no matching keys, this yields (a,b)  values (#{a},#{b}).
        String valuesContent = "values (#{" + StringUtils.join(valuesField, "},#{") + "})  ";
        this.parameter.replaceInsertTag(fieldContent + valuesContent);
    }

    @Override
    public InsertTableActuator addParameter(String name, Object value) {
        // Disabled so parameters only arrive through value; it returns this to keep chaining.
        logger.warn("not support the method!");
        return this;
    }

    @Override
    public InsertTableActuator addParameters(Map<String, Object> parameters) {
        logger.warn("not support the method!");
        return this;
    }

}
