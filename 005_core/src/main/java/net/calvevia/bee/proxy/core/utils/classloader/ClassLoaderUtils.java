/*
 * Builds and caches, per class, a map from property name to a ClassMethodDto holding the field,
 * getter and setter of each non-transient field that has both accessors. The overload taking a
 * ColumnLoader keeps its own cache keyed by class, so a map built with the loader and the plain
 * map never take each other's place.
 * Lookup by name tries the upper-cased name first, then a camel-case form.
 */
package net.calvevia.bee.proxy.core.utils.classloader;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.ClassUtils;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;
import net.calvevia.bee.proxy.core.utils.ExpireMap;
import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;

/**
 * 类加载工具类
 * 用户对class中的字段进行缓存。减少反射带来的cpu消耗
 */
public class ClassLoaderUtils {

    /**
     * 对class中的字段进行缓存。减少反射带来的cpu消耗
     */
    private static final ExpireMap<Class<?>, Map<String, ClassMethodDto<?>>> CLASS_CACHE = new ExpireMap<>(1000 * 60 * 60, 1000);

    /**
     * 经ColumnLoader加载的字段缓存，与CLASS_CACHE分开
     */
    private static final ExpireMap<Class<?>, Map<String, ClassMethodDto<?>>> LOADER_CLASS_CACHE = new ExpireMap<>(1000 * 60 * 60, 1000);

    /**
     * Prefix dropped for a second descriptor lookup when a field such as isActive has no
     * isIsActive/getIsActive accessor pair.
     */
    private final static String BOOL_START = "is";

    /**
     * 根据class和名称获取对应的class中的字段对象
     *
     * @param classZ
     * @param name
     * @return
     */
    public static ClassMethodDto<?> getClassMethod(Class<?> classZ, String name) {
        Map<String, ClassMethodDto<?>> classMethodDtoMap = getClassMethod(classZ);
//        如果全大小写和名称大小写则返回
        return classMethodDtoMap.getOrDefault(name.toUpperCase(), classMethodDtoMap.get(ColumnUtils.toCamelCase(name)));
    }

    private static PropertyDescriptor getPropertyDescriptor(String fieldName, Class<?> classZ) {
        try {
            return new PropertyDescriptor(fieldName, classZ);
        } catch (IntrospectionException e) {
            // For field isActive, the first attempt fails and the retry with Active finds
            // isActive()/getActive() and setActive(); a null result makes loadClassMethod skip the
            // field.
            if (fieldName.startsWith(BOOL_START)) {
                try {
                    return new PropertyDescriptor(fieldName.substring(BOOL_START.length()), classZ);
                } catch (IntrospectionException ex) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * 根据class获取对应的class中的字段对象
     *
     * @param classZ
     * @param loader
     * @return
     */
    public static <V> Map<String, ClassMethodDto<V>> getClassMethod(Class<?> classZ, ColumnLoader<V> loader) {
        // The cache entry is a wildcard map; it is cast to the loader's value type without a
        // check.
        return CastUtils.cast(LOADER_CLASS_CACHE.computeIfAbsent(classZ, v -> loadClassMethod(classZ, loader)));
    }

    /**
     * 根据class获取对应的class中的字段对象
     *
     * @param classZ
     * @return
     */
    public static Map<String, ClassMethodDto<?>> getClassMethod(Class<?> classZ) {
        return CLASS_CACHE.computeIfAbsent(classZ, v -> loadClassMethod(classZ, null));
    }

    private static <V> Map<String, ClassMethodDto<?>> loadClassMethod(Class<?> classZ, ColumnLoader<V> loader) {
        // A LinkedHashMap keeps the order in which getAllFieldsExcludeTransient returns the
        // fields.
        Map<String, ClassMethodDto<?>> map = new LinkedHashMap<>(0);
        List<Field> fields = ClassUtils.getAllFieldsExcludeTransient(classZ);
        for (Field field : fields) {
            ClassMethodDto<V> classMethodDto = new ClassMethodDto<V>();
            PropertyDescriptor descriptor = getPropertyDescriptor(field.getName(), classZ);
            if (descriptor == null) {
                continue;
            }
            Method readMethod = descriptor.getReadMethod();
            Method writeMethod = descriptor.getWriteMethod();
            if (readMethod != null && writeMethod != null) {
                classMethodDto.setProperty(field.getName());
                // The loader runs before the accessors and field are stored on the dto, so it must
                // use its arguments, and any property it sets becomes the map key on the put
                // below.
                if (loader != null)
                    loader.load(classMethodDto, readMethod, writeMethod, field);
                classMethodDto.setReadMethod(readMethod);
                classMethodDto.setField(field);
                classMethodDto.setWriteMethod(writeMethod);
                map.put(classMethodDto.getProperty(), classMethodDto);
            }
        }
        return map;
    }

}
