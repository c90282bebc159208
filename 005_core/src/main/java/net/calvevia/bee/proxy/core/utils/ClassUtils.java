/*
 * Reflection helpers that check whether a class can be loaded and that collect a class hierarchy's
 * instance fields, superclass first.
 */
package net.calvevia.bee.proxy.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * class工具类
 */
public class ClassUtils {

    /**
     * 判断class是否存在, 不进行初始化
     *
     * @param className
     * @return
     */
    public static boolean isPresent(String className) {
        try {
            // Passing false loads the class without running its static initializers; catching
            // Throwable also turns linkage errors such as NoClassDefFoundError into false.
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取class及其父类的字段, 不包含static和transient字段, 父类字段在前
     *
     * @param classZ
     * @return
     */
    public static List<Field> getAllFieldsExcludeTransient(Class<?> classZ) {
        List<Field> fields = new ArrayList<>();
        // Walks up from the given class and stops before Object or once getSuperclass is null, as
        // for an interface; a null argument gives an empty list.
        for (Class<?> tempClass = classZ; tempClass != null && !tempClass.equals(Object.class); tempClass = tempClass.getSuperclass()) {
            List<Field> declared = new ArrayList<>();
            for (Field field : tempClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    declared.add(field);
                }
            }
            // Each level's fields go to the front, so for C extends B extends A the list holds A's
            // fields, then B's, then C's.
            fields.addAll(0, declared);
        }
        return fields;
    }
}
