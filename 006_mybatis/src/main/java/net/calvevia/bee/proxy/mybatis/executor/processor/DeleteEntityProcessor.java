/*
 * Builds a delete with no key filter, so it applies to the whole table. Without logical-delete
 * columns it is a plain "delete from user". With them it becomes an update setting each column to
 * its delFlag, limited to live rows, such as "update  user set deleted=1 where deleted=0".
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.List;
import java.util.stream.Collectors;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;

public class DeleteEntityProcessor extends BaseProcessor {
    public DeleteEntityProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public SqlSource createSqlSource() {
        List<JpaColumnDto> columns = jpaTableDto.getColumns().stream().filter(jpaColumnDto -> jpaColumnDto.getTableLogic() != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(columns)) {
            // No where clause is added here, so every row in the table is deleted.
            return createSqlSource("delete from " + jpaTableDto.getName());
        }
        return createSqlSource("update  " + jpaTableDto.getName() + " set " +
                net.calvevia.bee.proxy.core.utils.StringUtils.join(columns.stream().map(m -> m.getName() + "=" + (StringUtils.isNumeric(m.getTableLogic().delFlag()) ? m.getTableLogic().delFlag() : "'" + m.getTableLogic().delFlag() + "'")).collect(Collectors.toList()), ",") +
                addLogicConditions(columns)
        );
    }
}
