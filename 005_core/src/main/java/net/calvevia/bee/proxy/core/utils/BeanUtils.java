/*
 * Copies field values from one object into another by reflection. Fields are matched by name
 * across each object's class and all its superclasses below Object, and every same-named pair
 * found is assigned.
 */
package net.calvevia.bee.proxy.core.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanUtils {

    /**
     * Does nothing if either argument is null. A failed assignment, such as a type mismatch
     * between same-named fields, is swallowed and leaves that destination field unchanged.
     */
    public static void copy(Object desc, Object source) {
        if (desc == null || source == null) {
            return;
        }
        List<Field> props = getAllFields(desc);
        for (Field prop : props) {
            prop.setAccessible(true);
            List<Field> beans = getAllFields(source);
            for (Field bean : beans) {
                bean.setAccessible(true);
                if (bean.getName().equals(prop.getName())) {
                    if (bean.isAccessible() && prop.isAccessible()) {
                        try {
                            prop.set(desc, bean.get(source));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }


    private static List<Field> getAllFields(Object object) {
        List<Field> fields = new ArrayList<>();
        Class<?> tempClass = object.getClass();
        // Stops before Object, listing the object's own class first and then each superclass in
        // turn.
        while (!tempClass.equals(Object.class)) {
            //得到父类,然后赋给自己
            fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
            tempClass = tempClass.getSuperclass();
        }
        return fields;
    }

}
