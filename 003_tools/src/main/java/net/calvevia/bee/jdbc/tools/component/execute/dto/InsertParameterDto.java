/*
 * Insert parameters with an ignore flag, false by default, and an editable SQL copy.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

public class InsertParameterDto extends BasicParameterDto {
    private String sql;

    private boolean ignore;

    public InsertParameterDto(String executeType, String sql) {
        super(executeType, sql);
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }

    /**
     * Rewrites every "<insert>" in this copy only; getSql shows the result while the parent keeps
     * the original SQL.
     */
    public void replaceInsertTag(String replace) {
        sql = sql.replace("<insert>", replace);
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
