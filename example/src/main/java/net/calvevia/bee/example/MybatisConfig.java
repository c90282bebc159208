/*
 * Builds the MyBatis SqlSessionFactory on a ConfigurationProxy with the UserDao mapper and four
 * interceptors, then exposes UserDao as a bean through a SqlSessionManager over that factory.
 */
package net.calvevia.bee.example;

import javax.sql.DataSource;

import net.calvevia.bee.proxy.mybatis.ConfigurationProxy;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.CrudInterceptor;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.PageInterceptor;
import net.calvevia.bee.proxy.mybatis.executor.intercetor.WhereInterceptor;
import net.calvevia.bee.rest.admin.client.interceptor.SqlInterceptor;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 用ConfigurationProxy构建MyBatis, 每次调用在自己的会话中执行并提交
 */
@Configuration
public class MybatisConfig {

    @Bean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource, SqlInterceptor sqlInterceptor) {
        ConfigurationProxy configuration = new ConfigurationProxy();
        // Lets columns such as user_name fill camelCase properties such as userName.
        configuration.setMapUnderscoreToCamelCase(true);
        // JdbcTransactionFactory commits and rolls back on the JDBC connection itself, so
        // transactions are not tied to Spring's transaction manager.
        configuration.setEnvironment(new Environment("example", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(UserDao.class);
        configuration.addInterceptor(new PageInterceptor());
        configuration.addInterceptor(new WhereInterceptor());
        configuration.addInterceptor(new CrudInterceptor());
        // The SqlInterceptor comes from the context, while the paging, where and CRUD interceptors
        // are created here and shared by every session of this factory.
        configuration.addInterceptor(sqlInterceptor);
        return new SqlSessionFactoryBuilder().build(configuration);
    }

    @Bean
    public UserDao userDao(SqlSessionFactory sqlSessionFactory) {
        return SqlSessionManager.newInstance(sqlSessionFactory).getMapper(UserDao.class);
    }
}
