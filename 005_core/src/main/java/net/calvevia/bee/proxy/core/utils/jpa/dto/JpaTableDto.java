/*
 * Mutable description of a mapped table: its name, comment, whether it is a real table, and its
 * ordered columns. The column list is created empty and returned live by getColumns, so columns
 * are added through that list, as no setter exists.
 */
package net.calvevia.bee.proxy.core.utils.jpa.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * jpa表信息
 */
public class JpaTableDto {

    /**
     * 表名称
     */
    private String name;

    /**
     * 注释
     */
    private String comment;

    /**
     * 是否为表, 子查询时为false
     */
    private boolean table = true;

    /**
     * 字段
     */
    private List<JpaColumnDto> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * When false, the name holds a parenthesised sub-select with an alias, as JpaModelUtilsTest
     * shows with (select id from t_user) entity.
     */
    public boolean isTable() {
        return table;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public List<JpaColumnDto> getColumns() {
        return columns;
    }
}
