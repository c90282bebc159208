/*
 * Immutable view of one database column for code templates. It keeps the owning table, the column
 * type and the JDBC-style size, scale, key and null flags. It also derives the Java field name and
 * the Java type name that templates print.
 */
package net.calvevia.bee.jdbc.generate.model;

import net.calvevia.bee.jdbc.tools.common.enums.ColumnType;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;

/**
 * 模板中的列
 */
public class ColumnVo {

    private final TableVo table;

    private final ColumnType dataType;

    private final String sqlName;

    private final int size;

    private final int decimalDigits;

    private final boolean pk;

    private final boolean autoincrement;

    private final boolean nullable;

    private final String remarks;

    /**
     * Every value is fixed here. The constructor does not add the column to table's list, so
     * callers must call TableVo.addColumn themselves.
     */
    public ColumnVo(TableVo table, ColumnType dataType, String sqlName, int size, int decimalDigits, boolean pk, boolean autoincrement, boolean nullable, String remarks) {
        this.table = table;
        this.dataType = dataType;
        this.sqlName = sqlName;
        this.size = size;
        this.decimalDigits = decimalDigits;
        this.pk = pk;
        this.autoincrement = autoincrement;
        this.nullable = nullable;
        this.remarks = remarks;
    }

    /**
     * java属性名, 列名转小驼峰
     */
    public String getJavaName() {
        String name = ColumnUtils.toCamelCase(sqlName);
        // Only the first character of toCamelCase's result is lowered. An empty result would make
        // charAt(0) throw StringIndexOutOfBoundsException.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * java类型, java.lang的类型用简单类名, 其它用全名
     */
    public String getJavaType() {
        Class<?> javaType = dataType.getJavaType();
        // java.lang.Long prints as Long while java.math.BigDecimal prints in full.
        // Class.getPackageName reports java.lang for primitive element types, so a byte[] type
        // would print as byte[] rather than [B.
        return "java.lang".equals(javaType.getPackageName()) ? javaType.getSimpleName() : javaType.getName();
    }

    public TableVo getTable() {
        return table;
    }

    public ColumnType getDataType() {
        return dataType;
    }

    public String getSqlName() {
        return sqlName;
    }

    public int getSize() {
        return size;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public boolean isPk() {
        return pk;
    }

    public boolean isAutoincrement() {
        return autoincrement;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getRemarks() {
        return remarks;
    }
}
