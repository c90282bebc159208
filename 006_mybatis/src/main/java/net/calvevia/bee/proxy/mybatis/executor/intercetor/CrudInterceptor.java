/*
 * Intercepts Executor.update. Statements whose resource ends with ConfigurationProxy.END_FLAG go
 * to the processor that CrudUtils returns for the statement's configuration and id, which rewrites
 * the placeholder statement before the call proceeds. All other updates pass through untouched.
 */
package net.calvevia.bee.proxy.mybatis.executor.intercetor;

import java.util.Properties;

import net.calvevia.bee.proxy.mybatis.ConfigurationProxy;
import net.calvevia.bee.proxy.mybatis.common.utils.CrudUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;

/**
 * @ClassName CrudInterceptor
 * @Description 自带CRUD语句拦截器 由处理器把占位语句改写成真实语句
 */
@Intercepts(value = { @Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }) })
public class CrudInterceptor implements BaseInterceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        // Index constants give the positions of the statement and the parameter within the update
        // arguments declared in the signature above.
        MappedStatement ms = (MappedStatement)args[Index.MAPPED_STATEMENT_INDEX.getAnInt()];
        Object parameter = args[Index.PARAMETER_INDEX.getAnInt()];
        // The END_FLAG suffix marks the built-in CRUD statements; SQL defined in mappers goes
        // straight to proceed.
        if (StringUtils.endsWith(ms.getResource(), ConfigurationProxy.END_FLAG)) {
            // rewrite receives the invocation together with the statement, its BoundSql for this
            // parameter, and the parameter itself. Any result it returns is ignored, and proceed
            // then runs with the invocation's arguments as they stand afterwards.
            CrudUtils.getBaseProcessor(ms.getConfiguration(), ms.getId())
                .rewrite(invocation, ms, ms.getBoundSql(parameter), parameter);
        }
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap returns a proxy only when the target implements an interface named in the
        // Intercepts signatures, here Executor; otherwise it returns the target unchanged.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }
}
