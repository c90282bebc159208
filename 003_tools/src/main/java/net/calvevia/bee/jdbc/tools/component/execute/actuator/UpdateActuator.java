/*
 * Base for actuators that change data. The constructor picks the concrete parameter class from the
 * subclass's generic declaration. updateExecute runs analyzeSql, then executes the statement and
 * returns the int result of DataUtils.updateExecute. The insert actuators extend this class and
 * rewrite the statement in analyzeSql.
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

import org.apache.log4j.Logger;

/**
 * Update Actuator
 *
 */
public class UpdateActuator<V extends UpdateActuator<?, ?>, E extends BasicParameterDto>
        extends BaseExecuteComponent<V, E> {

    /**
     * Named after the runtime class, so warnings from subclasses carry the subclass name.
     */
    protected final Logger logger = Logger.getLogger(this.getClass());

    /**
     * 构造函数
     *
     * @param executeComponent E
     * @param executeType      String
     * @param sql              String sql
     */
    public UpdateActuator(ExecuteComponent executeComponent, String executeType, String sql) {
        super(executeComponent);

        // 获取泛型参数
        Type superType = getClass().getGenericSuperclass();
        // For InsertTableActuator this is UpdateActuator<InsertTableActuator, InsertParameterDto>.
        // A subclass extending the raw type would fail this cast with ClassCastException.
        ParameterizedType parameterizedType = (ParameterizedType) superType;
        for (Type type : parameterizedType.getActualTypeArguments()) {
            // 如果是class, 并且是实体类的派生类, 初始化实体类
            if (type instanceof Class && BasicParameterDto.class.isAssignableFrom((Class<?>) type)) {
                try {
                    Constructor<?> constructor = ((Class<?>) type)
                            .getConstructor(String.class, String.class);
                    // In that example, InsertParameterDto is the argument instantiated here, which
                    // requires a public (String, String) constructor taking the execute type and
                    // the SQL.
                    this.parameter = CastUtils.cast(constructor.newInstance(executeType, sql));
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no argument matched or its construction failed, so a plain
        // BasicParameterDto is used instead.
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
    public int updateExecute()
            throws SQLException {

        // 分析语句
        analyzeSql();

        // The statement must be analysed before the lambda runs, since execution reads the
        // rewritten parameter.
        return this.execute(connection -> DataUtils.updateExecute(connection, this.parameter));
    }

}
