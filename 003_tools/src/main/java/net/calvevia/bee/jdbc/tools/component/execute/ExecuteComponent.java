package net.calvevia.bee.jdbc.tools.component.execute;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.enums.ExecuteType;
import net.calvevia.bee.jdbc.tools.component.execute.actuator.ChangeActuator;
import net.calvevia.bee.jdbc.tools.component.execute.actuator.InsertTableActuator;
import net.calvevia.bee.jdbc.tools.component.execute.actuator.InsertTableBatchActuator;
import net.calvevia.bee.jdbc.tools.component.execute.actuator.SelectActuator;
import net.calvevia.bee.jdbc.tools.component.execute.actuator.UpdateActuator;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BasicParameterDto;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * Execution component
 *
 */
public class ExecuteComponent extends BaseExecuteComponent<ExecuteComponent, BasicParameterDto> {

    public ExecuteComponent(DataSource dataSource, DriverType driverType) {
        super(dataSource, driverType);
        this.parameter = new BasicParameterDto(null, null);
    }

    /**
     * Query execution instance
     *
     * @param sql query sql
     * @return Return to SelectActuator
     */
    public SelectActuator select(String sql) {
        ExecuteType.CALIBRATOR.checkSql("SELECT", sql);
        return new SelectActuator(this, sql);
    }

    /**
     * Insert execution instance
     *
     * @param sql insert sql
     * @return Return to UpdateActuator
     */
    public UpdateActuator<?, ?> insert(String sql) {
        ExecuteType.CALIBRATOR.checkSql("INSERT", sql);
        return new UpdateActuator<>(this, "INSERT", sql);
    }

    /**
     * Generate simple insert statement
     *
     * @param tableName table name
     * @return Back to insert instance
     */
    public InsertTableActuator insertTable(String tableName) {
        ExecuteType.CALIBRATOR.checkTableName(tableName);
        return new InsertTableActuator(this, "INSERT","INSERT INTO " + tableName + " " + "<insert>");
    }

    /**
     * Generate batch insert statement
     * Values are referenced with #{item.xxx} tags
     *
     * @param tableName table name
     * @return Back to InsertTableBatchActuator
     */
    public InsertTableBatchActuator insertBatchTable(String tableName) {
        ExecuteType.CALIBRATOR.checkTableName(tableName);
        return new InsertTableBatchActuator(this, "INSERT_BATCH","INSERT INTO " + tableName + " " + "<insert>");
    }

    /**
     *Update execution instance
     *
     * @param sql update sql
     * @return Return to UpdateActuator
     */
    public UpdateActuator<?, ?> update(String sql) {
        ExecuteType.CALIBRATOR.checkSql("UPDATE", sql);
        return new UpdateActuator<>(this, "UPDATE", sql);
    }

    /**
     * Delete execution instance
     *
     * @param sql delete sql
     * @return Return to UpdateActuator
     */
    public UpdateActuator<?, ?> delete(String sql) {
        return new UpdateActuator<>(this, "DELETE", sql);
    }

    /**
     * alter execution instance
     *
     * @param sql alter sql
     * @return Back to ChangeActuator
     */
    public ChangeActuator<?, ?> alter(String sql) {
        return new ChangeActuator<>(this, "ALERT", sql);
    }

    /**
     *create execution instance
     *
     * @param sql create sql
     * @return Return to ChangeActuator
     */
    public ChangeActuator<?, ?> create(String sql) {
        return new ChangeActuator<>(this, "CREATE", sql);
    }

    /**
     * drop execution instance
     *
     * @param sql drop sql
     * @return Back to ChangeActuator
     */
    public ChangeActuator<?, ?> drop(String sql) {
        return new ChangeActuator<>(this, "DROP", sql);
    }

    /**
     * truncate execution instance
     *
     * @param sql truncate sql
     * @return Back to ChangeActuator
     */
    public ChangeActuator<?, ?> truncate(String sql) {
        return new ChangeActuator<>(this, "TRUNCATE", sql);
    }

    /**
     * Empty table execution instance
     *
     * @param tableName table name
     * @return Back to ChangeActuator
     */
    public ChangeActuator<?, ?> truncateTable(String tableName) {
        ExecuteType.CALIBRATOR.checkTableName(tableName);
        return new ChangeActuator<>(this, "TRUNCATE", "TRUNCATE table " + tableName);
    }
}
