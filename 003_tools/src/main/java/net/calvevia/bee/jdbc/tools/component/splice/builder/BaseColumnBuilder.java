/*
 * Fluent column definition: each setter writes into the shared SpliceColumnDto and returns this
 * cast to the subclass type T, so chains keep subclass methods. createColumnSql then turns the
 * collected settings into one column clause for CREATE or ALTER text, using the dialect for type
 * names and the auto-increment tag.
 */
package net.calvevia.bee.jdbc.tools.component.splice.builder;

import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.utils.CastUtils;
import net.calvevia.bee.proxy.core.utils.StringUtils;

public class BaseColumnBuilder<T extends BaseColumnBuilder<?>> {
    /**
     * Not assigned in this class; every setter dereferences it, so a subclass must set it before
     * any setter runs.
     */
    protected SpliceColumnDto column;

    public T defaultValue(String defaultValue) {
        this.column.setDefaultValue(defaultValue);
        return CastUtils.cast(this);
    }

    public T dataCategory(int dataCategory) {
        column.setDataCategory(dataCategory);
        return CastUtils.cast(this);
    }

    public T columnSize(int columnSize) {
        column.setColumnSize(columnSize);
        return CastUtils.cast(this);
    }

    public T decimalDigits(int decimalDigits) {
        column.setDecimalDigits(decimalDigits);
        return CastUtils.cast(this);
    }

    public T autoIncrement(boolean autoincrement) {
        column.setAutoincrement(autoincrement);
        // true also forces NOT NULL, primary key and signed; call unsigned or nullable afterwards
        // to change those.
        return autoincrement ? CastUtils.cast(this.nullable(false).pk(true).unsigned(false)) : CastUtils.cast(this);
    }

    public T unsigned(boolean unsigned) {
        column.setUnsigned(unsigned);
        return CastUtils.cast(this);
    }

    public T nullable(boolean nullable) {
        column.setNullable(nullable);
        return CastUtils.cast(this);
    }

    public T now(boolean now) {
        column.setNow(now);
        return CastUtils.cast(this);
    }

    public T pk(boolean pk) {
        column.setPk(pk);
        return CastUtils.cast(this);
    }

    public T comment(String remarks) {
        column.setRemarks(remarks);
        return CastUtils.cast(this);
    }

    public T typeName(String typeName) {
        column.setTypeName(typeName);
        return CastUtils.cast(this);
    }

    public T javaType(Class<?> javaType) {
        column.setJavaType(javaType);
        return CastUtils.cast(this);
    }


    private String getText(BaseSpliceDialect spliceDialect, SpliceColumnDto spliceColumnDto) {
        // An explicit typeName wins over both type lookups below.
        if (StringUtils.isNotEmpty(spliceColumnDto.getTypeName())) {
            return spliceColumnDto.getTypeName();
        }
        // out-of-range data category: derive the type from the Java type instead
        if (spliceColumnDto.getDataCategory() < 0 || spliceColumnDto.getDataCategory() > 7) {
            // Passes columnSize unchanged; String stands in when no Java type is set.
            return spliceDialect.javaToDbType(spliceColumnDto.getJavaType() == null ? String.class : spliceColumnDto.getJavaType(), spliceColumnDto.getColumnSize(), spliceColumnDto.getDecimalDigits(), spliceColumnDto.isUnsigned());
        }
        // Passes columnSize minus decimalDigits, so columnSize 10 with 2 digits reaches the
        // dialect as size 8.
        return spliceDialect.javaToDbType(spliceColumnDto.getDataCategory(), spliceColumnDto.getColumnSize() - spliceColumnDto.getDecimalDigits(), spliceColumnDto.getDecimalDigits(), spliceColumnDto.isUnsigned());
    }

    protected boolean createColumnSql(SpliceColumnDto spliceColumnDto, StringBuilder sql, BaseSpliceDialect spliceDialect) {
        boolean hasAutoincrement = false;
        // A buffer of zero or one character counts as the start of the column list and gets no
        // leading comma.
        if (sql.length() != 1 && sql.length() != 0) {
            sql.append(",").append(spliceColumnDto.getColumnName()).append(" ").append(getText(spliceDialect, spliceColumnDto)).append(" ");
        } else {
            sql.append(spliceColumnDto.getColumnName()).append(" ").append(getText(spliceDialect, spliceColumnDto)).append(" ");
        }

        if (!spliceColumnDto.isNullable()) {
            sql.append(" NOT NULL");
        } else {
            sql.append(" NULL");
        }

        // Auto-increment columns declare PRIMARY KEY inline; the true return lets the caller know
        // one was emitted.
        if (spliceColumnDto.isAutoincrement()) {
            hasAutoincrement = true;
            sql.append(" PRIMARY KEY ").append(spliceDialect.autoIncrementTag());
        }
        // The default text is appended unquoted, so it must already be a valid SQL expression or
        // literal.
        if (spliceColumnDto.getDefaultValue() != null) {
            sql.append(" DEFAULT ").append(spliceColumnDto.getDefaultValue());
        }
        if (spliceColumnDto.getRemarks() != null) {
            // Backslashes and single quotes are doubled, e.g. it's becomes 'it''s'.
            sql.append(" COMMENT ").append("'").append(spliceColumnDto.getRemarks().replace("\\", "\\\\").replace("'", "''")).append("'");
        }
        return hasAutoincrement;
    }
}
