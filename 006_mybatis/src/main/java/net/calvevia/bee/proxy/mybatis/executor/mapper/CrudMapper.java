/*
 * Registers a generated statement with MyBatis through MapperBuilderAssistant and fills in fixed
 * settings, so callers give only the id, SQL source, command type, parameter and result types, and
 * key handling.
 */
package net.calvevia.bee.proxy.mybatis.executor.mapper;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.session.Configuration;

/**
 * 为继承BasicCrudDao的mapper注册自带的CRUD语句
 */
public class CrudMapper {

    private final MapperBuilderAssistant assistant;

    private final Configuration configuration;

    public CrudMapper(MapperBuilderAssistant assistant, Configuration configuration) {
        this.assistant = assistant;
        this.configuration = configuration;
    }

    /**
     * 注册语句(预编译, 结果为resultType的内联映射, 非查询时刷新缓存)
     *
     * @return 注册后的语句
     */
    public MappedStatement addMappedStatement(String id, SqlSource sqlSource, SqlCommandType sqlCommandType, Class<?> parameterType,
                                              Class<?> resultType, KeyGenerator keyGenerator, String keyProperty, String keyColumn) {
        // The assistant prefixes the id with its current namespace, which is how BasicCrudDaoTest
        // finds UserDao's full name followed by .insert.
        boolean select = sqlCommandType == SqlCommandType.SELECT;
        // The arguments set a prepared statement, no fetch size, timeout or parameter map, and an
        // inline resultType with no named result map. They flush the cache on every non-select,
        // use the cache only for selects, and leave results unordered. Keys, the configuration's
        // database id and its default language follow, with no result sets.
        return assistant.addMappedStatement(id, sqlSource, StatementType.PREPARED, sqlCommandType, null, null, null,
                parameterType, null, resultType, null, !select, select, false,
                keyGenerator == null ? NoKeyGenerator.INSTANCE : keyGenerator, keyProperty, keyColumn,
                configuration.getDatabaseId(), configuration.getDefaultScriptingLanguageInstance(), null);
    }
}
