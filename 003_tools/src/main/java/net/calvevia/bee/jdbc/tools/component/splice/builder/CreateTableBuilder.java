/*
 * Assembles a CREATE TABLE statement from columns declared one at a time in a fluent chain. Each
 * columnName() call appends a new column and makes it the current one. A comment() call made
 * before the first column sets the table comment. build() gets the dialect for the component's
 * driver type and lets it adjust each column. It then renders the columns, adds a PRIMARY KEY
 * clause when no column is auto-increment, and appends the escaped table comment and any extra end
 * text.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calvevia.bee.jdbc.tools.common.enums.SqlType;
import net.calvevia.bee.jdbc.tools.common.utils.ExistsUtils;
import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceBuilder;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.utils.StringUtils;

/**
 * 创建表工具
 */
public class CreateTableBuilder extends BaseColumnBuilder<CreateTableBuilder> implements SpliceBuilder {

    private final BaseComponent baseComponent;

    private final String tableName;

    /**
     * Appended as given after the table comment, with no escaping and no separator added.
     */
    private String endExtend;

    /**
     * Holds the columns in columnName() call order, which is also their order in the statement.
     */
    private final List<SpliceColumnDto> columns = new ArrayList<>();

    /**
     * Stays null unless notExists() sets it to false; build() passes it to ExistsUtils.ddl to
     * produce the existence clause.
     */
    private Boolean exists;

    private String comment;

    public CreateTableBuilder(BaseComponent baseComponent, String tableName) {
        this.baseComponent = baseComponent;
        this.tableName = tableName;
    }

    /**
     * 表不存在才可用
     *
     * @return CreateTableBuilder
     */
    public CreateTableBuilder notExists() {
        if (checkSupport()) {
            this.exists = false;
        }
        return this;
    }

    @Override
    public int sqlType() {
        return SqlType.CREATE_TABLE;
    }

    @Override
    public String build() {
        BaseSpliceDialect spliceDialect = DialectManager.getSpliceDialect(component().getDriverType());
        // Backslashes are doubled first and single quotes next, so a comment of it's becomes
        // COMMENT='it''s'.
        return "CREATE TABLE " + ExistsUtils.ddl(exists) + tableName + " ( " + getColumns(spliceDialect) + " ) " + (comment == null ? "" : ("COMMENT='" + comment.replace("\\", "\\\\").replace("'", "''") + "'")) + (endExtend == null ? "" : endExtend);
    }

    private String getColumns(BaseSpliceDialect spliceDialect) {
        StringBuilder sql = new StringBuilder();
        List<String> pks = new ArrayList<>();
        boolean hasAutoincrement = false;
        for (SpliceColumnDto spliceColumnDto : columns) {
            // 日期如果被设定了NOW，创建表时则认为创建一个默认取当前时间的字段
            if (spliceColumnDto.getJavaType() != null && Date.class.isAssignableFrom(spliceColumnDto.getJavaType()) && spliceColumnDto.isNow()) {
                spliceColumnDto.setDefaultValue(spliceDialect.nowDefault());
            }
            // 修复列信息
            spliceDialect.repairColumn(spliceColumnDto);
            boolean isAutoincrement = createColumnSql(spliceColumnDto, sql, spliceDialect);
            if (isAutoincrement) {
                hasAutoincrement = isAutoincrement;
            }
            sql.append('\n');
            if (spliceColumnDto.isPk()) {
                pks.add(spliceColumnDto.getColumnName());
            }
        }
        // 无主键增，但存在主键时，主动追加
        if (!hasAutoincrement && !pks.isEmpty()) {
            sql.append(",PRIMARY KEY (").append(StringUtils.join(pks, ",")).append(")");
        }
        return sql.toString();
    }

    /**
     * 表注释
     *
     * @param remarks
     * @return
     */
    @Override
    public CreateTableBuilder comment(String remarks) {
        if (checkSupport()) {
            // Until the first columnName() call there is no current column, so the text becomes
            // the table comment; after that it applies to the current column.
            if (this.column == null) {
                this.comment = remarks;
                return this;
            }
            return super.comment(remarks);
        }
        return this;
    }

    @Override
    public BaseComponent component() {
        return baseComponent;
    }

    /**
     * 表结束时的扩展信息
     *
     * @param endExtend
     * @return CreateTableBuilder
     */
    public CreateTableBuilder endExtend(String endExtend) {
        if (checkSupport()) {
            this.endExtend = endExtend;
        }
        return this;
    }

    /**
     * Replaces the current column rather than editing it, so setters called after this line apply
     * to the new column only.
     */
    public CreateTableBuilder columnName(String columnName) {
        this.column = new SpliceColumnDto(columnName);
        this.columns.add(this.column);
        return this;
    }

}
