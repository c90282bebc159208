/*
 * MyBatis plugin that wraps Executor.query (four-argument form) and Executor.update and reports
 * each SQL call to DynamicAdvice as before, after or exception. intercept fires the before
 * callback, runs the statement and then fires after, or fires exception and rethrows. addSqlMethod
 * turns the MappedStatement id into a mapper class and method through getMethod. getMethod caches
 * successful lookups in two static maps, so statements without a matching method are skipped.
 */
package net.calvevia.bee.rest.admin.client.interceptor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.calvevia.bee.rest.admin.client.aop.DynamicAdvice;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * 执行SQl 拦截器
 *
 */
@Intercepts({@Signature(
        method = "query",
        type = Executor.class,
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}
), @Signature(
        method = "update",
        type = Executor.class,
        args = {MappedStatement.class, Object.class}
)})
public class SqlInterceptor implements Interceptor {

    // Both caches are filled together and only on a successful lookup, so an unresolvable id is
    // looked up again on every call.
    private static final Map<String, Method> METHOD_MAP = new ConcurrentHashMap<String, Method>();

    private static final Map<String, Class> CLASS_MAP = new ConcurrentHashMap<String, Class>();

    private Logger logger = LoggerFactory.getLogger(SqlInterceptor.class);

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private DynamicAdvice dynamicAdvice;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Both intercepted signatures put the MappedStatement first.
        MappedStatement mappedStatement = (MappedStatement) invocation.getArgs()[0];

        // 方法前回调
        addSqlMethod(mappedStatement.getId(), DynamicAdvice.CallType.before);
        Object value = null;
        try {
            value = invocation.proceed();
        } catch (Exception ex) {
            // On failure the exception callback fires and the exception is rethrown, so the after
            // callback is skipped.
            addSqlMethod(mappedStatement.getId(), DynamicAdvice.CallType.exception);
            throw ex;
        }
        // 方法后回调
        addSqlMethod(mappedStatement.getId(), DynamicAdvice.CallType.after);
        return value;
    }

    private void addSqlMethod(String id, DynamicAdvice.CallType callType) throws ClassNotFoundException {
        // Falls back to the application context when the field was not injected; that fallback
        // needs applicationContext to be set.
        if (dynamicAdvice == null){
            dynamicAdvice = applicationContext.getBean(DynamicAdvice.class);
        }
        Method method = getMethod(id);
        if (method == null) {
            return;
        }
        // The before callback goes to beforeValue with true; after and exception both go to
        // returnValue with the call type.
        if (DynamicAdvice.CallType.before.equals(callType)){
            dynamicAdvice.beforeValue(CLASS_MAP.get(id), method, true);
        }else {
            dynamicAdvice.returnValue(CLASS_MAP.get(id), method, callType);
        }
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }

    private Method getMethod(String id) throws ClassNotFoundException {
        Method method = METHOD_MAP.get(id);
        if (method == null){
            // Splits at the last dot: "com.x.UserMapper.selectById" gives class "com.x.UserMapper"
            // and method "selectById".
            int lastSuffixIndex = id.lastIndexOf(".");
            String className = id.substring(0, lastSuffixIndex);
            String methodName = id.substring(lastSuffixIndex + 1);
            // 命名空间不是类，或语句(如selectKey生成的)没有对应的Mapper方法时返回null，不做统计
            if (!ClassUtils.isPresent(className, SqlInterceptor.class.getClassLoader())) {
                return null;
            }
            Class objClass = Class.forName(className);
            // The first public method with that name is taken, so overloads are not told apart.
            for (Method methodTemp : objClass.getMethods()){
                if (methodTemp.getName().equals(methodName)){
                    // CLASS_MAP gets the same id here, so CLASS_MAP.get(id) is present whenever
                    // getMethod returns a method.
                    METHOD_MAP.put(id, methodTemp);
                    CLASS_MAP.put(id, objClass);
                    return methodTemp;
                }
            }
            return null;
        }else {
            return method;
        }
    }
}
