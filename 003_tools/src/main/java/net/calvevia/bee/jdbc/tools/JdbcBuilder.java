/*
 * Builds JdbcComponent instances from a DataSource, a DriverType, or neither. Given a DataSource,
 * the driver type is detected from the URL of a live connection and cached per DataSource in a
 * shared weak map, so later builders for the same pool skip opening a connection. An entry
 * disappears once its DataSource is otherwise unreachable.
 */
package net.calvevia.bee.jdbc.tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * JDBC组件构建器
 */
public class JdbcBuilder {

    /**
     * 每个数据源只识别一次驱动类型
     */
    private static final Map<DataSource, DriverType> DRIVER_TYPES = Collections.synchronizedMap(new WeakHashMap<>());

    private DataSource dataSource;

    private DriverType driverType;

    /**
     * Both fields stay null and are passed as such to JdbcComponent by build.
     */
    public static JdbcBuilder create() {
        return new JdbcBuilder();
    }

    public static JdbcBuilder create(DataSource dataSource) {
        JdbcBuilder builder = new JdbcBuilder();
        builder.dataSource = dataSource;
        // Detection may open a connection, so this factory throws ExecuteException when the
        // database cannot be reached and nothing is cached yet.
        builder.driverType = builder.getDriverType(dataSource);
        return builder;
    }

    public static JdbcBuilder create(DriverType driverType) {
        JdbcBuilder builder = new JdbcBuilder();
        builder.driverType = driverType;
        return builder;
    }

    public JdbcComponent build() {
        return new JdbcComponent(dataSource, driverType);
    }

    /**
     * 根据数据源连接的URL获取驱动类型
     *
     * @param dataSource 数据源
     * @return 驱动类型
     */
    public DriverType getDriverType(DataSource dataSource) {
        DriverType type = DRIVER_TYPES.get(dataSource);
        // On a miss a connection is opened only to read its URL; concurrent misses may each open
        // one before either stores the result.
        if (type == null) {
            try (Connection connection = dataSource.getConnection()) {
                type = DriverType.getTypeByUrl(connection.getMetaData().getURL());
            } catch (SQLException e) {
                // Nothing is cached on failure, so a later call tries again.
                throw new ExecuteException("load driver type failed", e);
            }
            DRIVER_TYPES.put(dataSource, type);
        }
        return type;
    }
}
