package net.calvevia.bee.jdbc.tools.component.execute;

import java.util.Set;

import net.calvevia.bee.jdbc.tools.component.execute.dto.BatchInsertDto;
import net.calvevia.bee.proxy.core.utils.ColumnUtils;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * Base Execution Dialect Template
 *
 */
public abstract class BaseExecuteDialect {

    abstract public DriverType driverType();

    abstract public int priority();

    public String addPage(String sql, Integer limit, int offset) {
        return sql + " LIMIT " + offset + "," + limit;
    }

    /**
     *Build batch insert insert dto
     *
     * @param fields     field
     * @param isConvent  true Hump conversion is required, false does not require conversion
     * @return Return to BatchInsertDto
     */
    public BatchInsertDto buildBatchInsert(Set<String> fields,boolean isConvent) {
        String item = "item";
        StringBuilder content = new StringBuilder();
        for (String field : fields) {
            if (content.length() == 0) {
                content.append("#{").append(item).append(".").append(isConvent? ColumnUtils.toCamelCase(field): field).append("}");
            } else {
                content.append(",#{").append(item).append(".").append(isConvent? ColumnUtils.toCamelCase(field): field).append("}");
            }
        }
        return BatchInsertDto.create(item, "", ",", "", "(" + content.toString() + ")");
    }
}
