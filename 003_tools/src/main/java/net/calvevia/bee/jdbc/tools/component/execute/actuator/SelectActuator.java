package net.calvevia.bee.jdbc.tools.component.execute.actuator;

import java.sql.SQLException;
import java.util.List;

import net.calvevia.bee.jdbc.tools.common.utils.execute.DataUtils;
import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.ResultListDto;
import net.calvevia.bee.jdbc.tools.component.execute.dto.SelectParameterDto;

/**
 * Query Actuator
 *
 */
public final class SelectActuator extends BaseExecuteComponent<SelectActuator, SelectParameterDto> {

    /**
     * 构造函数
     *
     * @param executeComponent E
     * @param sql              String sql
     */
    public SelectActuator(ExecuteComponent executeComponent, String sql) {
        super(executeComponent);
        this.parameter = new SelectParameterDto(sql);
    }

    /**
     * 设置limit
     *
     * @param limit int
     * @return Actuator
     */
    public SelectActuator limit(int limit) {
        this.parameter.setLimit(limit);
        return this;
    }

    /**
     * 设置offset
     *
     * @param offset int
     * @return Actuator
     */
    public SelectActuator offset(int offset) {
        this.parameter.setOffset(offset);
        return this;
    }

    /**
     * 设置自动转换的结果类型
     *
     * @param resultType T.class
     * @param <T>        泛型
     * @return Actuator
     */
    public <T> SelectActuator resultType(Class<T> resultType) {
        this.parameter.setResultType(resultType);
        return this;
    }

    /**
     * fetch result the size
     *
     * @return long
     */
    public Long fetchCount() throws SQLException {
         return this.execute(connection -> DataUtils.count(connection, this.driverType, this.parameter));
    }

    /**
     * query the first col value
     *
     * @param <T> fetch data type
     * @return the value
     */
    public <T> T fetchOne() throws SQLException {
        return this.execute(connection -> DataUtils.fetchOne(connection, this.driverType, this.parameter));
    }

    /**
     * query data
     *
     * @return List
     */
    public <T> List<T> fetchMany() throws SQLException {
         return this.execute(connection -> DataUtils.fetchMany(connection, this.driverType, this.parameter));
    }

    /**
     * 查询数据且查询总数
     *
     * @param <T> 数据bean的类型
     * @return 结果
     */
    public <T> ResultListDto<T> fetchManyCount() throws SQLException {
        return this.execute(connection -> DataUtils.fetchManyCount(connection, this.driverType, this.parameter));
    }

}
