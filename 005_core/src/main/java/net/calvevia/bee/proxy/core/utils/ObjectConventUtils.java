/*
 * Builds new instances of a target class through its public no-argument constructor and fills them
 * from source objects with BeanUtils.copy, either one object or a whole list.
 */
package net.calvevia.bee.proxy.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ObjectConventUtils {

    /**
     * A null source gives null, and so does a target class with no public no-argument constructor
     * or whose constructor throws.
     */
    public static <Source, Target> Target copyObject(Source source, Class<Target> tClass) {
        if (source == null) {
            return null;
        }

        try {
            Target target = tClass.getConstructor().newInstance();
            BeanUtils.copy(target,source);
            return target;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException e) {
           return null;
        }
    }

    /**
     * A null or empty list gives a new empty list. A failed instantiation adds null in that slot,
     * so the result lines up index by index with the source.
     */
    public static <Source, Target> List<Target> copyObject(List<Source> sourceList, Class<Target> tClass) {
        if (sourceList == null || sourceList.isEmpty()) {
            return new ArrayList<>();
        }
        List<Target> targetList = new ArrayList<>();
        for (Source source : sourceList) {
            try {
                Target target = tClass.getConstructor().newInstance();
                BeanUtils.copy(target,source);
                targetList.add(target);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                     NoSuchMethodException e) {
                targetList.add(null);
            }
        }
        return targetList;
    }

}
