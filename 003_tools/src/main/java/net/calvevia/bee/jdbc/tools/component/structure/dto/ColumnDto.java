/*
 * Mutable description of one column, filled either from table metadata or from query result
 * metadata. Booleans default to false and ints to 0, so anything a source does not report, such as
 * the key flag for query columns, reads as false or 0.
 */
package net.calvevia.bee.jdbc.tools.component.structure.dto;

import net.calvevia.bee.jdbc.tools.common.enums.ColumnType;

/**
 * 列信息
 */
public class ColumnDto {

    /**
     * 列名
     */
    private String columnName;

    /**
     * 数据类型
     */
    private ColumnType dataType;

    /**
     * 列大小
     */
    private int columnSize;

    /**
     * 小数位数
     */
    private int decimalDigits;

    /**
     * 默认值
     */
    private String columnDef;

    /**
     * 默认取当前时间
     */
    private boolean isNow;

    /**
     * 是否主键
     */
    private boolean isPk;

    /**
     * 是否自增
     */
    private boolean isAutoincrement;

    /**
     * 是否可空
     */
    private boolean isNullable;

    /**
     * 备注
     */
    private String remarks;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public ColumnType getDataType() {
        return dataType;
    }

    /**
     * Derived by the loaders from the JDBC type code.
     */
    public void setDataType(ColumnType dataType) {
        this.dataType = dataType;
    }

    public int getColumnSize() {
        return columnSize;
    }

    /**
     * Holds COLUMN_SIZE from table metadata or the precision from query metadata, e.g. 10 for
     * decimal(10,2).
     */
    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    /**
     * e.g. 2 for decimal(10,2); 0 both for types without digits and when metadata reports none.
     */
    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String getColumnDef() {
        return columnDef;
    }

    /**
     * Stays null for query columns and for table columns without a default.
     */
    public void setColumnDef(String columnDef) {
        this.columnDef = columnDef;
    }

    public void setNow(boolean now) {
        isNow = now;
    }

    public boolean isPk() {
        return isPk;
    }

    /**
     * Set by checking membership in the table's primary-key set; loadSqlColumn leaves it false.
     */
    public void setPk(boolean pk) {
        isPk = pk;
    }

    public boolean isAutoincrement() {
        return isAutoincrement;
    }

    /**
     * From IS_AUTOINCREMENT for tables and isAutoIncrement for query columns.
     */
    public void setAutoincrement(boolean autoincrement) {
        isAutoincrement = autoincrement;
    }

    public boolean isNullable() {
        return isNullable;
    }

    /**
     * True only when metadata reports the column as definitely nullable.
     */
    public void setNullable(boolean nullable) {
        isNullable = nullable;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Stays null for query columns, which carry no remarks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
