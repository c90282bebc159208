/*
 * Wires the monitoring client into a Spring Boot application. It scans the packages that hold the
 * advice, endpoint and filter classes, binds the management.admin properties, and registers a
 * local meter registry and the request filter. It is ordered before the simple metrics export
 * auto-configuration. The SQL interceptor bean is added only when MyBatis's Interceptor class is
 * on the classpath.
 */
package net.calvevia.bee.rest.admin.client.config;

import io.micrometer.core.instrument.LocalMeterRegistry;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;
import net.calvevia.bee.rest.admin.client.endpoint.ApplicationEndPoint;
import net.calvevia.bee.rest.admin.client.interceptor.AdminSecurityFilter;
import net.calvevia.bee.rest.admin.client.interceptor.ClientFilter;
import net.calvevia.bee.rest.admin.client.interceptor.SqlInterceptor;

import org.springframework.boot.actuate.autoconfigure.metrics.export.simple.SimpleMetricsExportAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * 监控客户端自动配置：注册端点、过滤器、切面及统计用的MeterRegistry
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = {DynamicAdvice.class, ApplicationEndPoint.class, AdminSecurityFilter.class})
@EnableConfigurationProperties(ClientProperties.class)
@AutoConfigureBefore(SimpleMetricsExportAutoConfiguration.class)
public class ClientAutoConfiguration {

    @Bean
    public LocalMeterRegistry localMeterRegistry() {
        // Exposed as a bean so that other components inject this same registry instance.
        return new LocalMeterRegistry();
    }

    /**
     * 排在WebMvcMetricsFilter(HIGHEST_PRECEDENCE + 1)之后
     */
    @Bean
    public FilterRegistrationBean<ClientFilter> clientFilter() {
        FilterRegistrationBean<ClientFilter> registrationBean = new FilterRegistrationBean<>(new ClientFilter());
        // HIGHEST_PRECEDENCE + 2 is Integer.MIN_VALUE + 2, and lower orders run earlier. So this
        // filter runs after filters ordered at +0 or +1 and before default-ordered ones.
        registrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE + 2);
        return registrationBean;
    }

    // The class is named as a string, so this configuration loads without MyBatis present; a
    // direct class reference could not be resolved without it.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(name = "org.apache.ibatis.plugin.Interceptor")
    static class SqlInterceptorConfiguration {

        @Bean
        public SqlInterceptor sqlInterceptor() {
            return new SqlInterceptor();
        }
    }
}
