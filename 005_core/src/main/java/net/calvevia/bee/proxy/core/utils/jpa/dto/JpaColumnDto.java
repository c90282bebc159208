/*
 * Mutable description of one mapped column. It holds the database name and the source Java field,
 * primary-key and generation settings, the logical delete marker, the data type, length and scale,
 * flags for null, insert and update, a default value and a comment. JpaModelUtilsTest reads these
 * from a JpaTableDto built for an entity. There, names come out in snake case, a Column length of
 * 50 appears as the length, and ColumnExtra supplies the comment.
 */
package net.calvevia.bee.proxy.core.utils.jpa.dto;

import java.lang.reflect.Field;
import javax.persistence.GenerationType;
import net.calvevia.bee.proxy.core.enums.DataType;
import net.calvevia.bee.proxy.core.utils.jpa.annotation.TableLogic;

/**
 * jpa字段信息, 与{@link javax.persistence.Column}同名的属性由注解赋值
 */
public class JpaColumnDto {

    /**
     * 字段名称
     */
    private String name;

    /**
     * 对应的java字段
     */
    private Field field;

    /**
     * 是否主键
     */
    private boolean pk;

    /**
     * 逻辑删除
     */
    private TableLogic tableLogic;

    /**
     * 主键生成策略
     */
    private GenerationType strategy;

    private String generator;

    /**
     * 数据类型
     */
    private DataType dataType;

    /**
     * 长度
     */
    private int length;

    /**
     * 小数位
     */
    private int scale;

    /**
     * A primitive flag, so it reads false until something sets it.
     */
    private boolean nullable;

    /**
     * Also false until set, so a filled instance must set it explicitly for the column to count as
     * insertable.
     */
    private boolean insertable;

    /**
     * Also false until set, like the insert flag.
     */
    private boolean updatable;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 注释
     */
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * JpaModelUtilsTest expects true only for the field annotated with Id.
     */
    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    /**
     * Null for columns without TableLogic; the test reads delFlag() from the annotated column.
     */
    public TableLogic getTableLogic() {
        return tableLogic;
    }

    public void setTableLogic(TableLogic tableLogic) {
        this.tableLogic = tableLogic;
    }

    /**
     * Null unless set; the test sees IDENTITY for an id annotated with GeneratedValue(strategy =
     * IDENTITY).
     */
    public GenerationType getStrategy() {
        return strategy;
    }

    public void setStrategy(GenerationType strategy) {
        this.strategy = strategy;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Zero until set; the test expects DataCategory.MAX_INTEGER_SIZE here for an int field that
     * declares no length.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Zero until set.
     */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isInsertable() {
        return insertable;
    }

    public void setInsertable(boolean insertable) {
        this.insertable = insertable;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
