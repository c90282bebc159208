/*
 * Creates a Hikari connection pool from a URL and credentials, leaving every other pool setting at
 * Hikari's defaults.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariDataSource;

public class DataSourceUtils {

    /**
     * 创建连接池数据源, 驱动由URL识别
     */
    public static DataSource createDataSource(String url, String username, String password) {
        // Built with the no-argument constructor, the pool starts on the first getConnection call
        // rather than here.
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        return dataSource;
    }
}
