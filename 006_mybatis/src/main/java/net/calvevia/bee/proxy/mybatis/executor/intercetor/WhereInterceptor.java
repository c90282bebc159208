/*
 * Appends the conditions of a Criteria found in the mapper parameter to a statement's SQL, for
 * both queries and updates. It renders the original BoundSql, splits off a trailing outer GROUP
 * BY, ORDER BY or LIMIT, and adds the criteria segment either as "and (...)" or as a new "where".
 * It then optionally rewrites the selected fields and re-parses the text through the shared
 * XMLLanguageDriver. The new parameter mappings are ordered as: original mappings before the tail,
 * then those parsed from the segment, then the tail's. The args array is updated in place before
 * the call proceeds.
 */
package net.calvevia.bee.proxy.mybatis.executor.intercetor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.jdbc.tools.common.utils.execute.ParameterUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.ClassUtils;
import net.calvevia.bee.proxy.mybatis.common.utils.MapperUtils;
import net.calvevia.bee.proxy.mybatis.executor.criteria.Criteria;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * @ClassName WhereInterceptor
 * @Description 快捷查询接口拦截器
 */
@Intercepts(value = { @Signature(type = Executor.class,
    method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }),
    @Signature(type = Executor.class, method = "query",
        args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class,
            BoundSql.class }),
    @Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }) })
public class WhereInterceptor implements BaseInterceptor {
    public static final String WHERE = "where";
    private static final String AND = "and";
    // Matches a group by, order by or limit keyword, in any case, only when whitespace surrounds
    // it.
    private static final Pattern TAIL = Pattern.compile("\\s(group\\s+by|order\\s+by|limit)\\s", Pattern.CASE_INSENSITIVE);

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        MappedStatement ms = (MappedStatement)args[Index.MAPPED_STATEMENT_INDEX.getAnInt()];
        Object parameter = args[Index.PARAMETER_INDEX.getAnInt()];
        Criteria criteria = ClassUtils.findObjectFromParams(parameter, Criteria.class);

        if (criteria != null && !CollectionUtils.isEmpty(criteria.getConditions())) {
            // Criteria is itself a Map: a copy of its entries is stored back under the key
            // "criteria", so the same values are reachable under that path as well as directly.
            Map<String, Object> data = new HashMap<>(0);
            data.putAll(criteria);
            criteria.put("criteria", data);
            BoundSql boundSql = ms.getBoundSql(parameter);
            // Escaping changes neither parentheses nor '?', so the tail search and the counts
            // below are unaffected by it.
            String sql = boundSql.getSql().replaceAll(">", "&gt;").replaceAll("<", "&lt;");
            // group by/order by/limit 留在条件之后, 其参数也排在条件的参数之后
            int tail = tailIndex(sql);
            // Each ? in the tail matches one original mapping at the end of the list. For example,
            // "select * from t where a = ? limit ?" has one tail parameter.
            int tailParameters = getCount(sql.substring(tail), '?');
            sql = addCriteria(sql.substring(0, tail), criteria.getSqlSegment()) + sql.substring(tail);

            if (!criteria.getFields().isEmpty()) {
                sql = ParameterUtils.packageFieldSql(sql, criteria.getFields());
            }

            MappedStatement newStatement;
            BoundSql newBoundSql;
            SqlSource sqlSource =
                LANGUAGE_DRIVER.createSqlSource(ms.getConfiguration(), "<script>\n\t" + sql + "</script>", null);
            newBoundSql = sqlSource.getBoundSql(parameter);
            // 添加查询到的参数
            List<ParameterMapping> mappings = boundSql.getParameterMappings();
            // With three original mappings and one tail parameter, mappings 0 and 1 go before the
            // segment's own and mapping 2 after them, matching the order of ? in the new SQL.
            newBoundSql.getParameterMappings().addAll(0, mappings.subList(0, mappings.size() - tailParameters));
            newBoundSql.getParameterMappings().addAll(mappings.subList(mappings.size() - tailParameters, mappings.size()));
            boundSql.getAdditionalParameters().forEach(newBoundSql::setAdditionalParameter);
            // 生成新的查询语句
            newStatement = MapperUtils.copyFromNewSql(ms, newBoundSql);

            args[Index.MAPPED_STATEMENT_INDEX.getAnInt()] = newStatement;
            // Only the six-argument query carries a CacheKey and BoundSql to replace; update and
            // the four-argument query get only the new statement.
            if (args.length == Index.SIX_INDEX.getAnInt()) {
                args[Index.CACHE_KEY_INDEX.getAnInt()] = ((Executor)invocation.getTarget()).createCacheKey(newStatement,
                    parameter, (RowBounds)args[Index.ROWBOUNDS_INDEX.getAnInt()], newBoundSql);
                args[Index.BOUND_SQL_INDEX.getAnInt()] = newBoundSql;
            }
        }

        // Calls without a Criteria, or with no conditions, run unchanged.
        return invocation.proceed();
    }

    /**
     * @param sql        现有的查询语句
     * @param sqlSegment 条件语句
     * @return 添加条件后的查询语句
     * @Description 根据条件拼接查询语句
     **/
    private String addCriteria(String sql, String sqlSegment) {
        // The search starts from the last "where". While the text from the match onward has
        // unbalanced parentheses, that where sits inside a subquery, so the search steps back to
        // an earlier one; it stops at index 0 or when none is left.
        int index = sql.toLowerCase().lastIndexOf(WHERE);
        // 括号没有闭合时 该where属于子查询, 往前找外层的where
        while (index > 0 && getCount(sql.substring(index), '(') != getCount(sql.substring(index), ')')) {
            index = sql.toLowerCase().lastIndexOf(WHERE, index - 1);
        }
        if (index >= 0) {
            // Adding 5 skips the five letters of "where".
            String where = sql.substring(index + 5).trim();
            int left = getCount(where, '(');
            int right = getCount(where, ')');
            // 括号没有闭合时 where属于子查询 需要另加where
            if (left == right) {
                // Balanced parentheses after the where mean it belongs to the outer query. For
                // example, "select * from t where a = 1" becomes "select * from t where a = 1 and
                // (<segment>)".
                sql += " " + AND + " (" + sqlSegment + ")";
            } else {
                sql += " where " + sqlSegment;
            }
        } else {
            sql += " where " + sqlSegment;
        }
        return sql;
    }
    
    /**
     * @param sql 现有的查询语句
     * @return 外层查询末尾 group by/order by/limit 的位置, 没有时为语句长度
     **/
    private int tailIndex(String sql) {
        // Matches are tried left to right. A keyword belongs to the outer query when the text from
        // it to the end has balanced parentheses, so an ORDER BY inside a subquery earlier in the
        // statement is skipped.
        Matcher matcher = TAIL.matcher(sql);
        while (matcher.find()) {
            String tail = sql.substring(matcher.start());
            // 括号闭合时属于外层查询
            if (getCount(tail, '(') == getCount(tail, ')')) {
                return matcher.start();
            }
        }
        return sql.length();
    }

    // Returns how many times key occurs in str; an empty string gives 0.
    private int getCount(String str, char key) {
        int count = 0;
        for (char c : str.toCharArray()) {
            count = c == key ? ++count : count;
        }
        return count;
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }
}
