/*
 * Reflection helpers that read and write fields by name, searching the runtime class and then each
 * superclass, and that invoke public no-argument methods. Reflective failures are rethrown as
 * ExecuteException; listing fields is handed to ClassUtils.
 */
package net.calvevia.bee.jdbc.tools.common.utils;

import java.lang.reflect.Field;
import java.util.List;

import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;
import net.calvevia.bee.proxy.core.utils.ClassUtils;

/**
 * 反射工具, 字段沿父类查找
 */
public class ReflectionUtils {

    public static List<Field> getAllFieldsExcludeTransient(Class<?> classZ) {
        return ClassUtils.getAllFieldsExcludeTransient(classZ);
    }

    /**
     * 调用无参的公共方法
     */
    public static Object invokeMethod(Object target, String methodName) {
        try {
            // getMethod also finds inherited public methods; an exception thrown by the method
            // itself arrives wrapped in InvocationTargetException and so becomes ExecuteException
            // too.
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new ExecuteException("invoke method " + methodName + " failed", e);
        }
    }

    public static Object getFieldValue(Object target, String fieldName) {
        try {
            // Private fields can be read because getField has already made them accessible.
            return getField(target, fieldName).get(target);
        } catch (IllegalAccessException e) {
            throw new ExecuteException("get field " + fieldName + " failed", e);
        }
    }

    public static void setFieldValue(Object target, String fieldName, Object value) {
        try {
            // A value of the wrong type makes Field.set throw IllegalArgumentException, which is
            // not caught here.
            getField(target, fieldName).set(target, value);
        } catch (IllegalAccessException e) {
            throw new ExecuteException("set field " + fieldName + " failed", e);
        }
    }

    private static Field getField(Object target, String fieldName) {
        // Walks from the runtime class up to Object, so the nearest declaration wins when a
        // subclass hides a superclass field of the same name.
        for (Class<?> classZ = target.getClass(); classZ != null; classZ = classZ.getSuperclass()) {
            try {
                Field field = classZ.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new ExecuteException("no field " + fieldName + " in " + target.getClass());
    }
}
