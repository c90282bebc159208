/*
 * Holds the outcome of comparing a table structure: the target's column count, whether it matched,
 * its key columns, and the columns to add, with another type, or with another size. Every list
 * starts empty rather than null; pks and addColumns can be replaced through setters, while
 * warnColumns and diffColumns can only be filled through their getters.
 */
package net.calvevia.bee.jdbc.tools.common.utils.compare.dto;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;

/**
 * 检查结构结果
 */
public class CheckStructureResultDto {

    /**
     * 目标表的列数
     */
    private int columns;

    /**
     * 结构是否一致
     */
    private boolean same;

    /**
     * 主键
     */
    private List<String> pks = new ArrayList<>();

    /**
     * 需新增的列
     */
    private List<ColumnDto> addColumns = new ArrayList<>();

    /**
     * 类型不同的列
     */
    private List<ColumnDto> warnColumns = new ArrayList<>();

    /**
     * 大小不同的列
     */
    private List<ColumnDto> diffColumns = new ArrayList<>();

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public boolean isSame() {
        return same;
    }

    public void setSame(boolean same) {
        this.same = same;
    }

    public List<String> getPks() {
        return pks;
    }

    public void setPks(List<String> pks) {
        this.pks = pks;
    }

    public List<ColumnDto> getAddColumns() {
        return addColumns;
    }

    public void setAddColumns(List<ColumnDto> addColumns) {
        this.addColumns = addColumns;
    }

    public List<ColumnDto> getWarnColumns() {
        return warnColumns;
    }

    /**
     * The live list is returned, so callers add to it directly.
     */
    public List<ColumnDto> getDiffColumns() {
        return diffColumns;
    }
}
