package net.calvevia.bee.jdbc.tools.component.execute;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BasicParameterDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

import org.apache.log4j.Logger;

/**
 * Database execution method field
 *
 *
 */
public class BaseExecuteComponent<V, T extends BasicParameterDto> extends BaseComponent {
    /**
     * logger
     */
    protected final Logger logger = Logger.getLogger(this.getClass());
    /**
     * basic parameter dto
     */
    protected T parameter;

    /**
     * Component General Constructor
     *
     * @param executeComponent execute component
     */
    public BaseExecuteComponent(ExecuteComponent executeComponent) {
        super(executeComponent);
    }

    /**
     * General Constructor
     *
     * @param dataSource data source
     * @param driverType driver type
     */
    protected BaseExecuteComponent(DataSource dataSource, DriverType driverType) {
        super(dataSource, driverType);
    }

    /**
     * set parameter
     *
     * @param name  parameter name
     * @param value field value
     * @return c
     */
    public V addParameter(String name, Object value) {
        parameter.addParameter(name, value);
        return CastUtils.cast(this);
    }

    /**
     * add more parameter
     *
     * @param parameters parameter
     * @return c
     */
    public V addParameters(Map<String, Object> parameters) {
        parameter.addParameters(parameters);
        return CastUtils.cast(this);
    }

    /**
     * add field
     *
     * @param fields field
     * @return c
     */
    public V addFields(String... fields) {
        parameter.addFields(fields);
        return CastUtils.cast(this);
    }

    /**
     * set sql edge
     *
     * @param startExpandSql start
     * @return c
     */
    public V setStartExpandSql(String startExpandSql) {
        parameter.setStartExpandSql(startExpandSql);
        return CastUtils.cast(this);
    }

    /**
     * set ending sql
     *
     * @param endExpandSql end
     * @return c
     */
    public V setEndExpandSql(String endExpandSql) {
        parameter.setEndExpandSql(endExpandSql);
        return CastUtils.cast(this);
    }

    protected void analyzeSql(){
    }

    /**
     * Set primary key name
     *
     * @param pkNames primary key name
     */
    public void addPkNames(String... pkNames) {
        parameter.addPkNames(pkNames);
    }

    public interface TransactionalRunnable {
        /**
         *Here is the body of the transaction
         *
         * @throws SQLException sql exception
         */
        void run() throws SQLException;
    }

}
