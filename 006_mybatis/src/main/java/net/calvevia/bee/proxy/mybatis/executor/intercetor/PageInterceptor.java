/*
 * Turns any Executor query whose parameter carries a Pageable into a paged query, and returns a
 * one-element list holding a Page instead of rows. When counting is on, it first runs a count
 * query built from the statement's SQL with a Long result map. It then runs the content query with
 * ORDER BY appended and dialect-specific paging applied. Both runs reuse the same invocation: the
 * shared args array is overwritten with a copied MappedStatement and, for the six-argument form, a
 * new CacheKey and BoundSql before proceed() is called. Queries without a Pageable pass through
 * with only the log callback registered.
 */
package net.calvevia.bee.proxy.mybatis.executor.intercetor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.JdbcBuilder;
import net.calvevia.bee.jdbc.tools.common.utils.execute.DataUtils;
import net.calvevia.bee.jdbc.tools.common.utils.execute.ParameterUtils;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.ClassUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.CrudUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.page.Order;
import net.calvevia.bee.proxy.mybatis.executor.page.Page;
import net.calvevia.bee.proxy.mybatis.executor.page.Pageable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * @ClassName PageInterceptor
 * @Description 分页拦截器
 */
@Intercepts(value = { @Signature(type = Executor.class,
    method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }),
    @Signature(type = Executor.class, method = "query",
        args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class,
            BoundSql.class }),
})
public class PageInterceptor implements BaseInterceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();

        MappedStatement ms = (MappedStatement)args[Index.MAPPED_STATEMENT_INDEX.getAnInt()];
        Object parameter = args[Index.PARAMETER_INDEX.getAnInt()];
        // A null result means the query is not paged.
        Pageable pageable = ClassUtils.findObjectFromParams(parameter, Pageable.class);
        if (pageable != null) {
            BoundSql boundSql = ms.getBoundSql(parameter);
            String sql = boundSql.getSql();
            // Constructor arguments are evaluated left to right, so the count query runs and
            // changes args before getContent overwrites them again. A total of -1 marks a page
            // that was not counted.
            Page<?> page = new Page<>(
                pageable.isCounting() ? getTotal(invocation, ms, sql, parameter, args, boundSql) : -1,
                getContent(invocation, ms, pageable, sql, parameter, args, boundSql), pageable);
            // Executor.query must return a List, so the Page is wrapped in a one-element list.
            List<Page<?>> result = new ArrayList<>(1);
            result.add(page);
            return result;
        }

        // Non-paged queries proceed with the args untouched.
        callLog(ms);
        return invocation.proceed();
    }

    /**
     * @param invocation 自定义接口本身
     * @param pageable   分页参数
     * @Description 获取分页内容
     **/
    private List<?> getContent(Invocation invocation, MappedStatement ms, Pageable pageable, String sql,
        Object parameter, Object[] args, BoundSql boundSql) throws Throwable {
        callLog(ms);
        DataSource dataSource = CrudUtils.dataSource(invocation);
        // 拼接排序语句
        if (!ObjectUtils.isEmpty(pageable.getOrders())) {
            // The first order gets no comma prefix. For orders (name ASC, id DESC), the SQL ends
            // with " order by name  ASC  , id  DESC ".
            sql += " order by ";
            List<Order> orders = pageable.getOrders();
            StringBuilder sqlBuilder = new StringBuilder(sql);
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                if (i == 0) {
                    sqlBuilder.append(orderProperty(order.getProperty())).append("  ")
                        .append(order.getDirection().name()).append(" ");
                } else {
                    sqlBuilder.append(" , ").append(orderProperty(order.getProperty())).append("  ")
                        .append(order.getDirection().name()).append(" ");
                }
            }
            sql = sqlBuilder.toString();
        }

        // Pages are 1-based: page 3 with 10 rows gives an offset of (3 - 1) * 10 = 20, and page 1
        // gives offset 0.
        sql = DataUtils.buildPage(sql, JdbcBuilder.create().getDriverType(dataSource), pageable.getRow(),
            (pageable.getPage() - 1) * pageable.getRow());
        MappedStatement newStatement;
        BoundSql newBoundSql;
        // The final SQL is re-parsed as a <script>, and < and > are escaped first so that
        // comparison operators are not read as XML markup.
        SqlSource sqlSource = LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(),
            "<script>\n\t" + sql.replaceAll(">", "&gt;").replaceAll("<", "&lt;") + "</script>", null);
        // The rendered SQL holds only ? placeholders, so the original mappings are put at the
        // front and its additional parameters copied, keeping each ? bound as before.
        newBoundSql = sqlSource.getBoundSql(parameter);
        // 添加查询到的参数
        newBoundSql.getParameterMappings().addAll(0, boundSql.getParameterMappings());
        boundSql.getAdditionalParameters().forEach(newBoundSql::setAdditionalParameter);
        // 参数更换为 新查询的参数
        newStatement = MapperUtils.copyFromNewSql(ms, newBoundSql);

        args[Index.MAPPED_STATEMENT_INDEX.getAnInt()] = newStatement;
        // Only the six-argument overload carries a precomputed CacheKey and BoundSql. Both must be
        // replaced, or the executor would run and cache the original unpaged SQL.
        if (args.length == Index.SIX_INDEX.getAnInt()) {
            args[Index.CACHE_KEY_INDEX.getAnInt()] = ((Executor)invocation.getTarget()).createCacheKey(newStatement,
                parameter, (RowBounds)args[Index.ROWBOUNDS_INDEX.getAnInt()], newBoundSql);
            args[Index.BOUND_SQL_INDEX.getAnInt()] = newBoundSql;
        }
        return CastUtils.cast(invocation.proceed());
    }

    /**
     * @param property 排序字段
     * @return 排序字段
     * @Description 校验排序字段只包含列名字符
     **/
    private static String orderProperty(String property) {
        // Order properties are spliced into the SQL text rather than bound, so only letters,
        // digits, '_', '.' and '$' are accepted. For example, "u.name" passes, while "name desc"
        // fails on the space.
        if (property == null || property.isEmpty()) {
            throw new IllegalArgumentException("Invalid order property: " + property);
        }
        for (char c : property.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
                throw new IllegalArgumentException("Invalid order property: " + property);
            }
        }
        return property;
    }

    /**
     * @param invocation 自定义接口本身
     * @param sql        现有的查询语句
     * @param parameter  接口参数
     * @return 总数量
     */
    private long getTotal(Invocation invocation, MappedStatement ms, String sql, Object parameter, Object[] args,
        BoundSql boundSql) throws Throwable {

        callLog(ms);

        // The count SQL is built from the unordered, unpaged SQL and goes through the same
        // escaping and mapping copy as in getContent.
        SqlSource sqlSource = LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(),
            "<script>\n\t" + ParameterUtils.packageCountSql(sql).replaceAll(">", "&gt;").replaceAll("<", "&lt;") +
                "</script>",
            null);
        BoundSql newBoundSql = sqlSource.getBoundSql(parameter);
        // 添加查询到的参数
        newBoundSql.getParameterMappings().addAll(0, boundSql.getParameterMappings());
        boundSql.getAdditionalParameters().forEach(newBoundSql::setAdditionalParameter);

        // 生成返回数量的结果映射
        String id = ms.getId() + "-count";
        List<ResultMap> resultMaps = new ArrayList<>();

        // A result map with id "<statement id>-count" and type Long replaces the statement's own,
        // so the count row maps to a Long rather than to the entity type.
        ResultMap.Builder builder =
            new ResultMap.Builder(ms.getConfiguration(), id, Long.class, new ArrayList<>(), true);
        resultMaps.add(builder.build());
        ms = MapperUtils.copyFromNewSql(ms, newBoundSql, resultMaps);
        args[Index.MAPPED_STATEMENT_INDEX.getAnInt()] = ms;
        // The caller's cache key is saved and put back after the count runs. getContent then
        // replaces it again for the content query.
        Object key = null;
        if (args.length == Index.SIX_INDEX.getAnInt()) {
            key = args[Index.CACHE_KEY_INDEX.getAnInt()];
            args[Index.CACHE_KEY_INDEX.getAnInt()] = ((Executor)invocation.getTarget()).createCacheKey(ms, parameter,
                (RowBounds)args[Index.ROWBOUNDS_INDEX.getAnInt()], newBoundSql);
            args[Index.BOUND_SQL_INDEX.getAnInt()] = newBoundSql;
        }
        List<Long> count = CastUtils.cast(invocation.proceed());

        if (args.length == Index.SIX_INDEX.getAnInt()) {
            args[Index.CACHE_KEY_INDEX.getAnInt()] = key;
        }

        // The first element of the count query's result is taken as the total.
        return count.get(0);
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies the target only for the signatures declared in @Intercepts.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }
}
