/*
 * Mutable holder for one bean property: its name, its getter, setter and backing field, a
 * transient flag, and a column payload whose type V the user of this class chooses.
 */
package net.calvevia.bee.proxy.core.utils.classloader.dto;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * class中的字段信息
 *
 * @param <V> 字段附加的解析信息
 */
public class ClassMethodDto<V> {

    private String property;

    private Method readMethod;

    private Method writeMethod;

    private Field field;

    /**
     * Generic payload with no fixed meaning here; its content is set by whatever code fills the
     * holder.
     */
    private V column;

    private boolean isTransient;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public void setReadMethod(Method readMethod) {
        this.readMethod = readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    public void setWriteMethod(Method writeMethod) {
        this.writeMethod = writeMethod;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public V getColumn() {
        return column;
    }

    public void setColumn(V column) {
        this.column = column;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }
}
