/*
 * Select parameters: paging (no limit means no paging) and the type each row is mapped to.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dto;

public class SelectParameterDto extends BasicParameterDto {

    private Integer limit;

    private int offset;

    private Class<?> resultType;

    public SelectParameterDto(String sql) {
        super("SELECT", sql);
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Class<?> getResultType() {
        return resultType;
    }

    public void setResultType(Class<?> resultType) {
        this.resultType = resultType;
    }
}
