package net.calvevia.bee.jdbc.tools.component;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteComponent;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 *The general method of JDBC tool component is filed
 *
 */
public class BaseComponent {
    private static final ThreadLocal<Connection> CONNECTION_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * JDBC data source
     */
    protected DataSource dataSource;
    /**
     * Driver type
     */
    protected DriverType driverType;

    /**
     * General Constructor
     *
     * @param dataSource data source
     * @param driverType driver type
     */
    protected BaseComponent(DataSource dataSource, DriverType driverType) {
        this.dataSource = dataSource;
        this.driverType = driverType;
    }

    /**
     * Derived class Component GeneralComponent
     *
     * @param baseComponent base component
     */
    protected BaseComponent(BaseComponent baseComponent) {
        dataSource = baseComponent.dataSource;
        driverType = baseComponent.driverType;
    }

    /**
     *Return value range
     *
     * @param <Value>    value
     */
    protected <Value> Value execute(ValueRunnable<Value> runnable) throws SQLException {
        Connection transactionalConnection = CONNECTION_THREAD_LOCAL.get();
        Connection connection = transactionalConnection == null ? dataSource.getConnection() : transactionalConnection;
        try {
            return runnable.run(connection);
        } finally {
            if (transactionalConnection == null) {
                connection.close();
            }
        }
    }

    /**
     * Transaction interception
     *
     * @param runnable transaction executer
     * @throws SQLException sql exception
     */
    public void transactional(BaseExecuteComponent.TransactionalRunnable runnable) throws SQLException {
        Connection connection = dataSource.getConnection();
        try {
            CONNECTION_THREAD_LOCAL.set(connection);
            open(connection);
            runnable.run();
            commit(connection);
        } catch (Exception e) {
            rollback(connection);
            throw e;
        } finally {
            CONNECTION_THREAD_LOCAL.remove();
            connection.close();
        }
    }

    /**
     * begin transaction
     *
     * @param connection connection
     */
    private void open(Connection connection) {
        try {
            if (connection != null && connection.getAutoCommit()) {
                connection.setAutoCommit(false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * commit transaction
     *
     * @param connection connection
     */
    private static void commit(Connection connection) {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new ExecuteException("commit transaction failed", e);
        }
    }

    /**
     * rollback transaction
     *
     * @param connection connection
     */
    private static void rollback(Connection connection) {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DriverType getDriverType() {
        return driverType;
    }

    protected interface ValueRunnable<Value> {
        /**
         *Executable body
         *
         * @param connection connection
         * @return value
         * @throws SQLException sql exception
         */
        Value run(Connection connection) throws SQLException;
    }
}
