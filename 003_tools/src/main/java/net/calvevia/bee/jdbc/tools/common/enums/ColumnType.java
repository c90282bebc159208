/*
 * Catalogs column types as enum constants. Each carries a JDBC type code, a data category, a
 * maximum size, a digits flag and the Java class its values map to. Lookups run both ways: from a
 * type code to one constant or to every constant sharing that code, and from a Java class or a
 * category, filtered by digits and unsignedness, to the matching constants. Several constants
 * share a code, so the order of declaration decides which one the single-result lookup returns.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public enum ColumnType {

    // @formatter:off
    BIT(-7,0,1,false,Boolean.class),

    /**
     * TINYINT and TINYINT_BOOLEAN share code -6. Because TINYINT is declared first,
     * getTypeByCode(-6) returns it, and only getTypesByCode(-6) yields both.
     */
    TINYINT(-6,2,4,false,Integer.class),
    TINYINT_BOOLEAN(-6,0,1,false,Boolean.class),

    SMALLINT(5,2,8,false,Integer.class),
    INTEGER(4,2,10,false, Integer.class),
    INTEGER_BOOLEAN(4,2,1,false, Integer.class),
    INTEGER_UNSIGNED(4,2,9,false, Long.class),

    BIGINT(-5,2,20,false,Long.class),
    BIGINT_UNSIGNED(-5,2,19,false,Long.class),

    FLOAT(6,3,10,true,Float.class),
    FLOAT_UNSIGNED(6,3,9,true,Float.class),
    FLOAT_DOUBLE(6,3,20,true,Double.class),
    FLOAT_DECIMAL(6,3,255,true,BigDecimal.class),
    REAL(7,3,10,true,Float.class),
    REAL_UNSIGNED(7,3,9,true,Float.class),
    REAL_DOUBLE(7,3,20,true,Double.class),
    REAL_DECIMAL(7,3,255,true,BigDecimal.class),
    DOUBLE(8,3,20,true, Double.class),
    DOUBLE_UNSIGNED(8,3,19,true, Double.class),
    DOUBLE_DECIMAL(8,3,255,true, BigDecimal.class),

    NUMBER(2,3,20,true,Double.class),
    NUMBER_INTEGER(2,3,10,false,Integer.class),
    NUMBER_LONG(2,3,20,false,Long.class),
    NUMBER_BIGINT(2,3,20,false,BigInteger.class),

    DECIMAL(3,3,20,true,Double.class),
    DECIMAL_FLOAT(3,3,10,true,Float.class),
    DECIMAL_DECIMAL(3,3,20,true,BigDecimal.class),

    DATE(91,4,0,false,Date.class),
    TIME(92,5,0,false,Time.class),
    TIMESTAMP(93,6,0,false,Date.class),

    BINARY(-2,1,8000,false,InputStream.class),
    VARBINARY(-3,1,8000,false,InputStream.class),
    LONG_VARBINARY(-4,1,8000,false,InputStream.class),
    BLOB(2004,7,0,false,InputStream.class),

    CLOB(2005,1,0,false,String.class),
    ROW_ID(-8,1,0,false,String.class),

    CHAR(1,1,255,false,String.class),
    VARCHAR(12,1,1000,false,String.class),
    LONG_VARCHAR(-1,1,8000,false,String.class),

    NCHAR(-15,1,255,false,String.class),
    NVARCHAR(-9,1,8000,false,String.class),
    LONG_NVARCHAR(-16,1,8000,false,String.class),
    NCLOB(2011,1,0,false,String.class),
    SQL_XML(2009,1,0,false,String.class),

    TIME_WITH_TIMEZONE(2013,5,0,false,Time.class),
    TIMESTAMP_WITH_TIMEZONE(2014,6,0,false,Date.class),
    // @formatter:on
    ;

    /**
     * Equals the java.sql.Types constant for the type, for example 12 for VARCHAR and 2004 for
     * BLOB. It is not unique across constants.
     */
    private final int code;

    // 1:字符串分类 2:数字分类 3:浮点分类/有符号数字 4:日期,5:时间,6:日期和时间,7:byte字节
    private final int dataCategory;

    private final int maxSize;

    private final boolean hasDigits;

    private final Class<?> javaType;

    ColumnType(final int code, final int dataCategory, final int maxSize, boolean hasDigits, Class<?> javaType) {
        this.code = code;
        this.dataCategory = dataCategory;
        this.maxSize = maxSize;
        this.hasDigits = hasDigits;
        this.javaType = javaType;
    }

    /**
     * Caches getTypesByCode results by code. The synchronized wrapper runs computeIfAbsent under
     * one lock, so the list for each code is built once.
     */
    private static final Map<Integer, List<ColumnType>> COLUMN_TYPES = Collections.synchronizedMap(new HashMap<>());

    public final int getDataCategory() {
        return dataCategory;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Returns the first declared constant whose code equals the argument. A null code gives null,
     * and a code that no constant has, such as 9999, gives VARCHAR.
     */
    public static ColumnType getTypeByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (ColumnType element : ColumnType.values()) {
            if (element.getCode() == code) {
                return element;
            }
        }
        return VARCHAR;
    }

    public static List<ColumnType> getTypesByCode(Integer code) {
        // The returned list is the cached object itself, shared by every caller that asks for the
        // same code. A null code is cached with an empty list, since HashMap accepts a null key.
        return COLUMN_TYPES.computeIfAbsent(code, k -> {
            List<ColumnType> columnTypes = new ArrayList<>();
            if (code == null) {
                return columnTypes;
            }
            for (ColumnType element : ColumnType.values()) {
                if (element.getCode() == code) {
                    columnTypes.add(element);
                }
            }
            return columnTypes;
        });
    }

    public static List<ColumnType> getTypeByJavaType(Class<?> javaType, boolean hasDigits, boolean isUnsigned) {
        // Keeps constants whose Java class is exactly the given one and whose digits flag matches,
        // and counts a constant as unsigned when its name contains UNSIGNED. For Float.class,
        // true, false the result is FLOAT, REAL, DECIMAL_FLOAT, in declaration order.
        return Arrays.stream(ColumnType.values()).filter(columnType -> columnType.javaType.equals(javaType)
                && columnType.hasDigits == hasDigits && isUnsigned == columnType.name().contains("UNSIGNED")
        ).collect(Collectors.toList());
    }

    public static List<ColumnType> getTypeByDataCategory(int dataCategory, boolean hasDigits, boolean isUnsigned) {
        // Uses the same filters as the Java type lookup, but by category. Category 2, no digits
        // and signed gives TINYINT, SMALLINT, INTEGER, INTEGER_BOOLEAN, BIGINT. BIT and
        // TINYINT_BOOLEAN sit in category 0, which is outside the categories the field comment
        // lists.
        return Arrays.stream(ColumnType.values()).filter(columnType -> columnType.dataCategory == dataCategory
                        && columnType.hasDigits == hasDigits && isUnsigned == columnType.name().contains("UNSIGNED")
        ).collect(Collectors.toList());
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isHasDigits() {
        return this.hasDigits;
    }

}
