/*
 * Holds one table's name, its remarks and, when columns were loaded, its column list; the name is
 * fixed at construction while remarks and columns can be set afterwards.
 */
package net.calvevia.bee.jdbc.tools.component.structure.dto;

import java.util.List;

/**
 * 表信息
 */
public class TableDto {

    /**
     * 表名
     */
    private final String tableName;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 列信息, 加载列时才有
     */
    private List<ColumnDto> columns;

    public TableDto(String tableName, String remarks) {
        this.tableName = tableName;
        this.remarks = remarks;
    }

    public String getTableName() {
        return tableName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns null until setColumns is called, because the constructor fills only the name and the
     * remarks.
     */
    public List<ColumnDto> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnDto> columns) {
        this.columns = columns;
    }
}
