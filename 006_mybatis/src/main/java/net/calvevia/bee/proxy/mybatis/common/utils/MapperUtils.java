/*
 * Builds a copy of a MappedStatement whose SQL source always hands back one prepared BoundSql, so
 * rewritten SQL runs with the original statement's id, caching, key and result settings.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;

public class MapperUtils {

    /**
     * 复制查询, 新查询直接返回给定的BoundSql(保留foreach生成的参数), 不注册到Configuration
     */
    public static MappedStatement copyFromNewSql(MappedStatement ms, BoundSql newBoundSql) {
        // Keeps the original result maps.
        return copyFromNewSql(ms, newBoundSql, ms.getResultMaps());
    }

    public static MappedStatement copyFromNewSql(MappedStatement ms, BoundSql newBoundSql, List<ResultMap> resultMaps) {
        // The lambda ignores the parameter object it is given, so a copy is bound to one BoundSql
        // and its values; reusing it with another parameter would still run the old SQL and
        // values.
        MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), parameterObject -> newBoundSql, ms.getSqlCommandType())
                .resource(ms.getResource())
                .fetchSize(ms.getFetchSize())
                .timeout(ms.getTimeout())
                .statementType(ms.getStatementType())
                .resultSetType(ms.getResultSetType())
                .parameterMap(ms.getParameterMap())
                .resultMaps(resultMaps)
                .keyGenerator(ms.getKeyGenerator())
                .databaseId(ms.getDatabaseId())
                .lang(ms.getLang())
                .resultOrdered(ms.isResultOrdered())
                .cache(ms.getCache())
                .flushCacheRequired(ms.isFlushCacheRequired())
                .useCache(ms.isUseCache())
                .dirtySelect(ms.isDirtySelect());
        // The statement stores key properties, key columns and result sets as arrays, but the
        // builder takes comma-separated text, so they are joined again; null arrays are skipped
        // and leave the builder's defaults.
        if (ms.getKeyProperties() != null) {
            builder.keyProperty(String.join(",", ms.getKeyProperties()));
        }
        if (ms.getKeyColumns() != null) {
            builder.keyColumn(String.join(",", ms.getKeyColumns()));
        }
        if (ms.getResultSets() != null) {
            builder.resultSets(String.join(",", ms.getResultSets()));
        }
        return builder.build();
    }
}
