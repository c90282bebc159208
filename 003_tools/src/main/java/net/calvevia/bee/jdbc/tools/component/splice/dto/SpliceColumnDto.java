/*
 * Holds the metadata of one column for splicing: the name is fixed when the object is built, and
 * every other attribute is a plain field read and written through getters and setters with no
 * checks or cross-field rules. Callers fill it step by step, so fields left unset keep their
 * defaults: null strings, zero sizes, false flags, String.class as the Java type and -1 as the
 * data category.
 */
package net.calvevia.bee.jdbc.tools.component.splice.dto;

/**
 * 拼接列
 *
 */
public class SpliceColumnDto {

    /**
     * 列名
     */
    private final String columnName;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 列大小
     */
    private int columnSize;

    /**
     * 小数位数
     */
    private int decimalDigits;

    /**
     * 是否自增
     */
    private boolean isAutoincrement;

    /**
     * 是否可空
     */
    private boolean isNullable;

    /**
     * 是否主键
     */
    private boolean isPk;

    /**
     * 数据类型的字符串
     */
    private String typeName;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 是否无符号
     */
    private boolean isUnsigned;

    /**
     * java类型
     */
    private Class<?> javaType;

    /**
     * 数据分类
     * <pre>
     *     数值类型为1
     *     字符串类型为2
     *     时间类型为3
     * </pre>
     */
    private int dataCategory = -1;

    /**
     * 数据等于当前时间
     */
    private boolean isNow;


    /**
     * The name cannot be changed afterwards, and the Java type starts as String.class so
     * getJavaType has a class to return before setJavaType is called.
     */
    public SpliceColumnDto(String columnName) {
        this.columnName = columnName;
        this.javaType = String.class;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public void setAutoincrement(boolean autoincrement) {
        isAutoincrement = autoincrement;
    }

    public void setNullable(boolean nullable) {
        isNullable = nullable;
    }

    public void setPk(boolean pk) {
        isPk = pk;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Replaces the String.class default; the value is stored as given, null included.
     */
    public void setJavaType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public boolean isAutoincrement() {
        return isAutoincrement;
    }

    public boolean isNullable() {
        return isNullable;
    }

    public boolean isPk() {
        return isPk;
    }

    public String getTypeName() {
        return typeName;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isUnsigned() {
        return isUnsigned;
    }

    public void setUnsigned(boolean unsigned) {
        isUnsigned = unsigned;
    }

    public int getDataCategory() {
        return dataCategory;
    }

    /**
     * Any int is stored unchecked; the documented categories are 1, 2 and 3, and the initial -1
     * matches none of them, so callers can tell a category that was never set.
     */
    public void setDataCategory(int dataCategory) {
        this.dataCategory = dataCategory;
    }

    public boolean isNow() {
        return isNow;
    }

    public void setNow(boolean now) {
        isNow = now;
    }
}
