/*
 * Maps a MyBatis statement id to a cached processor for one of the basic DAO methods, and pulls
 * the data source out of an intercepted plugin call. getBaseProcessor splits the id into a mapper
 * class and a method name. It checks that the method is a BasicMethod and that the mapper's first
 * generic interface is a BasicReadDao. It then builds the processor by reflection for the entity
 * type named in that interface. Processors are shared across threads through a static map keyed by
 * the full id.
 */
package net.calvevia.bee.proxy.mybatis.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.common.utils.ReflectionUtils;
import net.calvevia.bee.proxy.mybatis.common.enums.BasicMethod;
import net.calvevia.bee.proxy.mybatis.dao.BasicReadDao;
import net.calvevia.bee.proxy.mybatis.executor.processor.BaseProcessor;

import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.transaction.Transaction;

public class CrudUtils {

    /**
     * Cache of built processors keyed by full statement id. computeIfAbsent stores nothing when
     * creation returns null, so a failed id is tried again on the next call.
     */
    private static Map<String, BaseProcessor> baseProcessorMap = new ConcurrentHashMap<>(0);

    public static BaseProcessor getBaseProcessor(Configuration configuration, String id) {
        // Text after the last dot is the method name, e.g. "a.b.UserDao.getById" gives "getById"
        // here and "a.b.UserDao" as the class name below.
        String name = id.substring(id.lastIndexOf(".") + 1);
        BasicMethod method = BasicMethod.getMethodByCode(name);
        if (method == null) {
            return null;
        }
        String className = id.substring(0, id.lastIndexOf("."));
        try {
            Class<?> mapperClass = CrudUtils.class.getClassLoader().loadClass(className);
            Type[] genericInterfaces = mapperClass.getGenericInterfaces();
            // Only the first declared interface is inspected, and it must be generic, e.g. UserDao
            // extends BasicCrudDao<User>; otherwise no processor is returned.
            if (genericInterfaces.length == 0 || !(genericInterfaces[0] instanceof ParameterizedType)) {
                return null;
            }
            ParameterizedType genericInterface = (ParameterizedType) genericInterfaces[0];
            // Raw types such as BasicCrudDao pass this check because they extend BasicReadDao.
            if (!BasicReadDao.class.isAssignableFrom((Class<?>) genericInterface.getRawType())) {
                return null;
            }
            // The first type argument is taken as the entity class the processor works on.
            Class<?> entityClass = (Class<?>) genericInterface.getActualTypeArguments()[0];
            return baseProcessorMap.computeIfAbsent(id, v -> createProcessor(configuration, method.getProcessorClass(), entityClass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static BaseProcessor createProcessor(Configuration configuration, Class<? extends BaseProcessor> processorClass, Class<?> entityClass) {
        try {
            // Each processor class must declare a public constructor taking (Configuration,
            // Class); any reflection failure is printed and null is returned.
            Constructor<? extends BaseProcessor> constructor = processorClass.getConstructor(Configuration.class, Class.class);
            return constructor.newInstance(configuration, entityClass);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取数据源
     */
    public static DataSource dataSource(Invocation invocation) {
        // Calls getTransaction on the intercepted target through ReflectionUtils, then reads the
        // transaction's dataSource field. This only works when the target and its transaction have
        // these members.
        Transaction transaction = (Transaction) ReflectionUtils.invokeMethod(invocation.getTarget(), "getTransaction");
        return (DataSource) ReflectionUtils.getFieldValue(transaction, "dataSource");
    }


}
