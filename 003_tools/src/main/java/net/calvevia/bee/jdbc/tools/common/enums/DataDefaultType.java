/*
 * Lists default Java-side value types, grouped by the same numeric categories as the column types.
 * Each has a maximum size, unsigned and digits flags, and its Java class. Two static lookups
 * return every constant that matches a Java class or a category together with an unsigned choice.
 * Unlike the column type lookups, they take no digits filter.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.calvevia.bee.proxy.core.enums.PrimitiveType;

public enum DataDefaultType {

    /**
     * Category 0 holds only BOOLEAN, which is outside the categories listed in the field comment
     * below.
     */
    BOOLEAN(0, 1, false, false, Boolean.class),

    INTEGER_SHORT(2, 4, false, false, Short.class),
    INTEGER_SHORT_UNSIGNED(2, 3, true, false, Short.class),
    INTEGER(2, 10, false, false, Integer.class),
    INTEGER_UNSIGNED(2, 9, true, false, Integer.class),
    INTEGER_LONG(2, 20, false, false, Long.class),
    INTEGER_LONG_UNSIGNED(2, 19, true, false, Long.class),
    INTEGER_BIGINT(2, 20, false, false, BigInteger.class),
    INTEGER_BIGINT_UNSIGNED(2, 19, true, false, BigInteger.class),

    DECIMAL(3, 10, false, true, Float.class),
    DECIMAL_UNSIGNED(3, 9, true, true, Float.class),
    DECIMAL_LONG(3, 20, false, true, Double.class),
    DECIMAL_LONG_UNSIGNED(3, 19, true, true, Double.class),
    DECIMAL_BIGINT(3, 20, false, true, BigDecimal.class),
    DECIMAL_BIGINT_UNSIGNED(3, 19, true, true, BigDecimal.class),

    CHARACTER(1, 1, false, false, Character.class),
    CHARACTER_STRING(1, 10000, false, false, String.class),
    CHARACTER_CLOB(1, Integer.MAX_VALUE, false, false, String.class),
    CHARACTER_BYTE(1, 1, false, false, Byte.class),

    /**
     * DATE uses java.sql.Date while DATE_TIME uses java.util.Date, and class matching is exact, so
     * a lookup by java.util.Date.class finds only DATE_TIME.
     */
    DATE(4, 0, false, false, Date.class),

    TIME(5, 0, false, false, Time.class),

    DATE_TIME(6, 0, false, false, java.util.Date.class),

    BLOB(7, Integer.MAX_VALUE, false, false, InputStream.class),
    BLOB_BYTES(7, Integer.MAX_VALUE, false, false, Byte[].class),

    ;

    // 1:字符串分类 2:数字分类 3:浮点分类/有符号数字 4:日期,5:时间,6:日期和时间,7:byte字节
    private final int dataCategory;

    private final int maxSize;

    private final boolean isUnsigned;

    private final boolean hasDigits;

    private final Class<?> javaType;

    @SuppressWarnings("all")
    DataDefaultType(int dataCategory, int maxSize, boolean isUnsigned, boolean hasDigits, Class<?> javaType) {
        // Swaps a primitive class for the class PrimitiveType maps it to, and requireNonNull
        // throws if there is no mapping. Every constant declared here passes a non-primitive
        // class, so this branch does not run for them.
        if (javaType.isPrimitive()) {
            javaType = Objects.requireNonNull(PrimitiveType.getType(javaType)).getClassZ();
        }
        this.dataCategory = dataCategory;
        this.maxSize = maxSize;
        this.isUnsigned = isUnsigned;
        this.hasDigits = hasDigits;
        this.javaType = javaType;
    }

    /**
     * Unsigned is judged from the constant's name rather than the isUnsigned field, and the two
     * agree for every constant here. String.class with false gives CHARACTER_STRING and
     * CHARACTER_CLOB.
     */
    public static List<DataDefaultType> getTypeByJavaType(Class<?> javaType, boolean isUnsigned) {
        return Arrays.stream(DataDefaultType.values()).filter(columnType -> columnType.javaType.equals(javaType)
                && isUnsigned == columnType.name().contains("UNSIGNED")
        ).collect(Collectors.toList());
    }

    public static List<DataDefaultType> getTypeByDataCategory(int dataCategory, boolean isUnsigned) {
        // Category 3 with true gives DECIMAL_UNSIGNED, DECIMAL_LONG_UNSIGNED and
        // DECIMAL_BIGINT_UNSIGNED.
        return Arrays.stream(DataDefaultType.values()).filter(columnType -> columnType.dataCategory == dataCategory
                && isUnsigned == columnType.name().contains("UNSIGNED")
        ).collect(Collectors.toList());
    }

    public int getDataCategory() {
        return dataCategory;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isUnsigned() {
        return isUnsigned;
    }

    public boolean isHasDigits() {
        return hasDigits;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

}
