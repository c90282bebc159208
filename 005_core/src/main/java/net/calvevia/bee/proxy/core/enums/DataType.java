/*
 * Catalogues column data types. Each constant is tagged with a DataCategory code, a maximum size,
 * unsigned and digits flags, the Java class its values map to, and whether it is the default type
 * for that class. The constructor boxes any primitive class, so the lookups always compare against
 * wrapper classes. Every lookup streams values() in declaration order. getTypeByJavaType and
 * getTypeByDataCategory return every matching constant, while getDefaultType returns the single
 * default match for a class, or BLOB when there is none.
 */
package net.calvevia.bee.proxy.core.enums;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public enum DataType {

    /**
     * Arguments are category, maximum size, unsigned flag, digits flag, Java class and default
     * flag. Each Java class has the default flag set on exactly one constant, so getDefaultType's
     * answer does not depend on which matching constant comes first.
     */
    BOOLEAN(DataCategory.BOOLEAN, 1, false, false, Boolean.class,true),
    INTEGER_SHORT(DataCategory.INTEGER, 4, false, false, Short.class,true),
    INTEGER_SHORT_UNSIGNED(DataCategory.INTEGER, 3, true, false, Short.class,false),
    INTEGER(DataCategory.INTEGER, DataCategory.MAX_INTEGER_SIZE, false, false, Integer.class,true),
    INTEGER_UNSIGNED(DataCategory.INTEGER, DataCategory.MAX_UNSIGNED_INTEGER_SIZE, true, false, Integer.class,false),
    INTEGER_LONG(DataCategory.INTEGER, DataCategory.MAX_LONG_SIZE, false, false, Long.class,true),
    INTEGER_LONG_UNSIGNED(DataCategory.INTEGER, DataCategory.MAX_UNSIGNED_LONG_SIZE, true, false, Long.class,false),
    /**
     * maxSize here is DataCategory.MAX_NUMBER (255), and one less (254) for the unsigned form.
     */
    INTEGER_BIGINT(DataCategory.INTEGER, DataCategory.MAX_NUMBER, false, false, BigInteger.class,true),
    INTEGER_BIGINT_UNSIGNED(DataCategory.INTEGER, DataCategory.MAX_NUMBER-1, true, false, BigInteger.class,false),


    DECIMAL(DataCategory.DECIMAL, DataCategory.MAX_INTEGER_SIZE, false, true, Float.class,true),
    DECIMAL_UNSIGNED(DataCategory.DECIMAL, DataCategory.MAX_UNSIGNED_INTEGER_SIZE, true, true, Float.class,false),
    DECIMAL_LONG(DataCategory.DECIMAL, DataCategory.MAX_LONG_SIZE, false, true, Double.class,true),
    DECIMAL_LONG_UNSIGNED(DataCategory.DECIMAL, DataCategory.MAX_UNSIGNED_LONG_SIZE, true, true, Double.class,false),
    DECIMAL_BIGINT(DataCategory.DECIMAL, DataCategory.MAX_LONG_SIZE, false, true, BigDecimal.class,true),
    DECIMAL_BIGINT_UNSIGNED(DataCategory.DECIMAL, DataCategory.MAX_UNSIGNED_LONG_SIZE, true, true, BigDecimal.class,false),

    CHARACTER(DataCategory.CHARACTER, 1, false, false, Character.class,true),
    CHARACTER_SMALL_STRING(DataCategory.CHARACTER, DataCategory.MAX_NUMBER, false, false, String.class,true),
    CHARACTER_STRING(DataCategory.CHARACTER, 10000, false, false, String.class,false),
    CHARACTER_CLOB(DataCategory.CHARACTER, Integer.MAX_VALUE, false, false, String.class,false),
    CHARACTER_BYTE(DataCategory.CHARACTER, 1, false, false, Byte.class,true),

    /**
     * The temporal types use maxSize 0. DATE and DATE_TIME stay distinct in lookups because
     * java.sql.Date and java.util.Date are different classes under the equals test.
     */
    DATE(DataCategory.DATE, 0, false, false, Date.class,true),
    TIME(DataCategory.TIME, 0, false, false, Time.class,true),
    DATE_TIME(DataCategory.DATE_TIME, 0, false, false, java.util.Date.class,true),
    BLOB(DataCategory.INPUT_STREAM, Integer.MAX_VALUE, false, false, InputStream.class,true),
    BLOB_BYTES(DataCategory.INPUT_STREAM, Integer.MAX_VALUE, false, false,Byte[].class,true);

    private final int dataCategory;
    private final int maxSize;
    private final boolean isUnsigned;
    private final boolean hasDigits;
    private final Class<?> javaType;
    /**
     * Read only by getDefaultType; no getter exposes it.
     */
    private final boolean isDefault;

    DataType(int dataCategory, int maxSize, boolean isUnsigned, boolean hasDigits, Class<?> javaType, boolean isDefault) {
        // A primitive class is swapped for its wrapper through PrimitiveType, and requireNonNull
        // throws if no entry is found.
        if (javaType.isPrimitive()) {
            javaType = Objects.requireNonNull(PrimitiveType.getType(javaType)).getClassZ();
        }
        this.isDefault=isDefault;
        this.dataCategory = dataCategory;
        this.maxSize = maxSize;
        this.isUnsigned = isUnsigned;
        this.hasDigits = hasDigits;
        this.javaType = javaType;
    }

    /**
     * Matches on the boxed class and on whether the constant's name contains UNSIGNED, not on the
     * isUnsigned field. For example, (Integer.class, false) yields [INTEGER], and (String.class,
     * false) yields [CHARACTER_SMALL_STRING, CHARACTER_STRING, CHARACTER_CLOB]. An unmatched class
     * gives an empty list.
     */
    public static List<DataType> getTypeByJavaType(Class<?> javaType, boolean isUnsigned) {
        return Arrays.stream(values()).filter(columnType -> columnType.javaType.equals(boxType(javaType)) && isUnsigned == columnType.name().contains("UNSIGNED")).collect(Collectors.toList());
    }

    public static DataType getDefaultType(Class<?> javaType) {

       // Returns the constant whose class equals the boxed argument and whose default flag is set.
       // For example, String.class gives CHARACTER_SMALL_STRING, while a class with no such
       // constant, such as Object.class, falls back to BLOB.
       return Arrays.stream(values()).filter(columnType -> columnType.javaType.equals(boxType(javaType)) && columnType.isDefault).findFirst().orElse(BLOB);

    }

    /**
     * 基本类型取其包装类型, 与javaType对应
     */
    private static Class<?> boxType(Class<?> javaType) {
        return javaType.isPrimitive() ? Objects.requireNonNull(PrimitiveType.getType(javaType)).getClassZ() : javaType;
    }

    public static List<DataType> getTypeByDataCategory(int dataCategory, boolean isUnsigned) {
        // Uses the same name-based unsigned test as getTypeByJavaType. For example,
        // (DataCategory.DECIMAL, true) yields DECIMAL_UNSIGNED, DECIMAL_LONG_UNSIGNED and
        // DECIMAL_BIGINT_UNSIGNED, while (DataCategory.BOOLEAN, true) yields an empty list.
        return Arrays.stream(values()).filter(columnType -> columnType.dataCategory == dataCategory && isUnsigned == columnType.name().contains("UNSIGNED")).collect(Collectors.toList());
    }

    public int getDataCategory() {
        return this.dataCategory;
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public boolean isUnsigned() {
        return this.isUnsigned;
    }

    public boolean isHasDigits() {
        return this.hasDigits;
    }

    public Class<?> getJavaType() {
        return this.javaType;
    }

}
