/*
 * Pairs each of the eight Java primitive classes with its wrapper class, so a primitive Class can
 * be mapped to the class its boxed values have. getType finds the constant for a primitive class,
 * and getClassZ then gives the wrapper.
 */
package net.calvevia.bee.proxy.core.enums;

/**
 * 基本类型与包装类型
 */
public enum PrimitiveType {

    BOOLEAN(boolean.class, Boolean.class),
    BYTE(byte.class, Byte.class),
    CHAR(char.class, Character.class),
    SHORT(short.class, Short.class),
    INT(int.class, Integer.class),
    LONG(long.class, Long.class),
    FLOAT(float.class, Float.class),
    DOUBLE(double.class, Double.class);

    private final Class<?> primitive;

    private final Class<?> classZ;

    PrimitiveType(Class<?> primitive, Class<?> classZ) {
        this.primitive = primitive;
        this.classZ = classZ;
    }

    /**
     * 根据基本类型获取, 不是基本类型返回null
     *
     * @param primitive
     * @return
     */
    public static PrimitiveType getType(Class<?> primitive) {
        // The scan checks the constants in declaration order against the primitive class only, so
        // a wrapper such as Integer.class, or void.class, matches nothing and yields null.
        for (PrimitiveType value : values()) {
            if (value.primitive.equals(primitive)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 包装类型
     *
     * @return
     */
    public Class<?> getClassZ() {
        return this.classZ;
    }
}
