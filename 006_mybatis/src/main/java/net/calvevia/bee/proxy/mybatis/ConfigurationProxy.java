/*
 * Extends the MyBatis Configuration so that a mapper method with no declared statement can still
 * run, as long as its name matches a BasicMethod code and the mapper's first generic interface
 * derives from BasicReadDao. hasStatement stores the matched BasicMethod in a thread-local. When
 * the normal lookup fails, getMappedStatement on the same thread reads that value and builds a
 * statement through a CrudMapper that is cached per mapper class. It then clears the thread-local.
 * A statement is therefore synthesized only if a matching hasStatement call on that thread came
 * first.
 */
package net.calvevia.bee.proxy.mybatis;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calvevia.bee.proxy.mybatis.common.enums.BasicMethod;
import net.calvevia.bee.proxy.mybatis.common.utils.CrudUtils;
import net.calvevia.bee.proxy.mybatis.dao.BasicReadDao;
import net.calvevia.bee.proxy.mybatis.executor.mapper.CrudMapper;
import net.calvevia.bee.proxy.mybatis.executor.processor.BaseProcessor;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationProxy extends Configuration {

    /**
     * Suffix added to the slash-separated mapper class name to form the resource name of each
     * CrudMapper's builder assistant; for example, com.x.UserDao becomes com/x/UserDao$$crud.
     */
    public static final String END_FLAG = "$$crud";

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Holds one CrudMapper per mapper class, created lazily; a concurrent map lets lookups arrive
     * from many threads at once.
     */
    private Map<Class<?>, CrudMapper> crudMapperMap = new ConcurrentHashMap<>(0);

    /**
     * Passes the BasicMethod matched in hasStatement to the getMappedStatement call that follows
     * on the same thread.
     */
    private static final ThreadLocal<BasicMethod> BASIC_METHOD_THREAD_LOCAL = new ThreadLocal<>();

    @Override
    public boolean hasStatement(String statementName) {
        boolean hasStatement = super.hasStatement(statementName);
        // Only names MyBatis does not already know fall back to built-in methods, so a statement
        // the mapper declares itself wins over a built-in one with the same name.
        if (!hasStatement) {
            // 判断是否以默认的
            String name = statementName.substring(statementName.lastIndexOf(".") + 1);
            // The code is the text after the last dot, so com.x.UserDao.getById gives getById;
            // matching is case-sensitive, and a name that does not match leaves the thread-local
            // untouched.
            BasicMethod method = BasicMethod.getMethodByCode(name);
            if (method != null) {
                BASIC_METHOD_THREAD_LOCAL.set(method);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public MappedStatement getMappedStatement(String id) {
        // MyBatis throws for an unknown id, and that failure is the signal to build a built-in
        // statement instead.
        try {
            return super.getMappedStatement(id);
        } catch (Exception e) {
            // Null here means no hasStatement match on this thread came before this call, so there
            // is nothing to synthesize.
            BasicMethod method = BASIC_METHOD_THREAD_LOCAL.get();
            if (method == null) {
                return null;
            }
            // 获取完整路径
            String className = id.substring(0, id.lastIndexOf("."));
            // The mapper interface is loaded by the id minus its last segment, using this class's
            // class loader.
            try {
                // 拿到mapperClass
                Class<?> mapperClass = this.getClass().getClassLoader().loadClass(className);
                Type[] genericInterfaces = mapperClass.getGenericInterfaces();
                // Only the first generic interface is examined; a mapper whose first interface is
                // not parameterized gets no built-in statements.
                if (genericInterfaces.length == 0 || !(genericInterfaces[0] instanceof ParameterizedType)) {
                    return null;
                }
                ParameterizedType genericInterface = (ParameterizedType) genericInterfaces[0];
                // 只有继承BasicReadDao的mapper才走自带的CRUD
                if (!BasicReadDao.class.isAssignableFrom((Class<?>) genericInterface.getRawType())) {
                    return null;
                }
                CrudMapper crudMapper = crudMapperMap.computeIfAbsent(mapperClass, (v) -> {
                    MapperBuilderAssistant assistant = new MapperBuilderAssistant(this, mapperClass.getName().replaceAll("\\.", "/") + END_FLAG);
                    assistant.setCurrentNamespace(mapperClass.getName());
                    return new CrudMapper(assistant, this);
                });
                // The first type argument of that interface is the entity type, which becomes the
                // result type of the entity-returning selects.
                Class<?> entityClass = (Class<?>) genericInterface.getActualTypeArguments()[0];
                BaseProcessor processor = CrudUtils.getBaseProcessor(this, id);
                if (processor == null) {
                    return null;
                }
                switch (method.getSqlCommandType()) {
                    // Inserts, including saveOrUpdateById and saveOrUpdateByUniques, which
                    // BasicMethod types as INSERT, take their key generator, key property and key
                    // column from the processor; updates and deletes use NoKeyGenerator with no
                    // key property or column.
                    case INSERT:
                        return crudMapper.addMappedStatement(
                                id, processor.createSqlSource(), method.getSqlCommandType(), Object.class,
                                Object.class, processor.keyGenerator(), processor.keyProperty(), processor.keyColumn());
                    case UPDATE:
                    case DELETE:
                        return crudMapper.addMappedStatement(
                                id, processor.createSqlSource(), method.getSqlCommandType(), Object.class,
                                Object.class, new NoKeyGenerator(), null, null);
                    case SELECT:
                        // Value and count queries (getValue, getValues, getValuesForPage,
                        // getEntityCount) get Object as their result type, while getById,
                        // getEntity, getEntityList and getEntityListForPage map rows to the entity
                        // class.
                        if (method.getCode().startsWith(BasicMethod.METHOD_GET_VALUE.getCode())
                                || method.equals(BasicMethod.METHOD_GET_COUNT)
                        ) {
                            return crudMapper.addMappedStatement(
                                    id, processor.createSqlSource(), method.getSqlCommandType(), Object.class,
                                    Object.class, null, null, null);
                        }
                        return crudMapper.addMappedStatement(
                                id, processor.createSqlSource(), method.getSqlCommandType(), Object.class,
                                entityClass, null, null, null);
                    case UNKNOWN:
                    case FLUSH:
                    default:
                        return null;
                }

            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            return null;
        } finally {
            // Cleared on every exit, whether by return or exception, so a leftover method cannot
            // reach a later lookup on a reused thread.
            BASIC_METHOD_THREAD_LOCAL.remove();
        }
    }


}
