package net.calvevia.bee.proxy.core.utils.classloader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.calvevia.bee.proxy.core.utils.classloader.dto.ClassMethodDto;

/**
 * 加载字段信息, 进行解析赋值
 *
 * @param <V>
 */
public interface ColumnLoader<V> {
    /**
     * 加载字段信息, 进行解析赋值
     *
     * @param classMethodDto
     * @param readMethod
     * @param writeMethod
     * @param field
     */
    void load(ClassMethodDto<V> classMethodDto, Method readMethod, Method writeMethod, Field field);
}
