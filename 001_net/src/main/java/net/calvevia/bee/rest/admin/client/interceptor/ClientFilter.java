/*
 * Runs the rest of the filter chain and afterwards, even if it threw, copies the request's
 * WebMvcMetricsFilter timing-context attribute into a static thread-local so later code on the
 * same thread can read it. Each request overwrites the previous value. A request without the
 * attribute leaves null.
 */
package net.calvevia.bee.rest.admin.client.interceptor;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 请求结束时把WebMvcMetricsFilter的计时上下文交给当前线程，供LocalMeterRegistry统计
 */
public class ClientFilter implements Filter {

    public static final ThreadLocal<Object> LOCAL_TIMING_CONTEXT = new ThreadLocal<>();

    private static final String TIMING_CONTEXT_KEY = "org.springframework.boot.actuate.metrics.web.servlet.WebMvcMetricsFilter$TimingContext";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            chain.doFilter(request, response);
        } finally {
            LOCAL_TIMING_CONTEXT.set(request.getAttribute(TIMING_CONTEXT_KEY));
        }
    }
}
