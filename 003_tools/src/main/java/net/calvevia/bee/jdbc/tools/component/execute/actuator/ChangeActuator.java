/*
 * Runs a delete, insert or update statement in one call. The constructor builds the parameter
 * object from the execute type and SQL. changeExecute analyses the statement, then runs it through
 * the inherited execute with DataUtils.updateExecute. Field, primary-key and transaction setters
 * are switched off and only log a warning.
 */
package net.calvevia.bee.jdbc.tools.component.execute.actuator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;

import net.calvevia.bee.jdbc.tools.common.utils.execute.DataUtils;
import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BasicParameterDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;

/**
 * Change Actuator
 *
 */
public final class ChangeActuator<V extends ChangeActuator<?, ?>, E extends BasicParameterDto>
        extends BaseExecuteComponent<V, E> {

    /**
     * 构造函数
     *
     * @param executeComponent E
     * @param executeType      String
     * @param sql              String sql
     */
    public ChangeActuator(ExecuteComponent executeComponent, String executeType, String sql) {
        super(executeComponent);

        // 获取泛型参数
        Type superType = getClass().getGenericSuperclass();
        // The cast needs the superclass to be declared with type arguments. Only arguments that
        // are concrete classes assignable to BasicParameterDto are instantiated, and type
        // variables are skipped.
        ParameterizedType parameterizedType = (ParameterizedType) superType;
        for (Type type : parameterizedType.getActualTypeArguments()) {
            // 如果是class, 并且是实体类的派生类, 初始化实体类
            if (type instanceof Class && BasicParameterDto.class.isAssignableFrom((Class<?>) type)) {
                try {
                    Constructor<?> constructor = ((Class<?>) type)
                            .getConstructor(String.class, String.class);
                    // The matching class needs a public (String, String) constructor taking the
                    // execute type and then the SQL; if several arguments match, the last one
                    // built wins.
                    this.parameter = CastUtils.cast(constructor.newInstance(executeType, sql));
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    // A failed build is only printed, which leaves the parameter unset for the
                    // fallback below.
                    e.printStackTrace();
                }
            }
        }
        // Guarantees a non-null parameter before any execute call.
        if (this.parameter == null) {
            // 非预期, 生成默认的值
            this.parameter = CastUtils.cast(new BasicParameterDto(executeType, sql));
        }
    }

    /**
     * execute base method delete and insert and update
     *
     * @return int
     * @throws SQLException sql exception
     */
    public int changeExecute() throws SQLException {

        // 分析语句
        analyzeSql();

        // analyzeSql runs first so any rewriting of the statement is done on the parameter before
        // it is executed.
        return this.execute((connection) -> DataUtils.updateExecute(connection, this.parameter));

    }

    @Override
    public V addFields(String... fields) {
        // Returns this so chained calls keep working even though nothing is added.
        logger.warn("not support the method!");
        return CastUtils.cast(this);
    }

    @Override
    public void addPkNames(String... pkNames) {
        logger.warn("not support the method!");
    }

    @Override
    public void transactional(TransactionalRunnable runnable) {
        logger.warn("not support the method!");
    }
}
