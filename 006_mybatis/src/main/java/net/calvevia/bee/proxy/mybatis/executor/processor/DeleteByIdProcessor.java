/*
 * Builds a delete-by-primary-key statement. With no logical-delete column it is a hard delete:
 * "delete from user where 1=1  and id = #{pks[0]}". With a column deleted (delFlag 1, noDelFlag 0)
 * it becomes an update that marks the row and matches only rows still live: "update  user set
 * deleted=1 where deleted=0 and id = #{pks[0]}".
 */
package net.calvevia.bee.proxy.mybatis.executor.processor;

import java.util.List;
import java.util.stream.Collectors;

import net.calvevia.bee.jdbc.tools.common.utils.CollectionUtils;
import net.calvevia.bee.proxy.core.utils.jpa.dto.JpaColumnDto;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;

public class DeleteByIdProcessor extends BaseProcessor {
    public DeleteByIdProcessor(Configuration configuration, Class<?> entityClass) {
        super(configuration, entityClass);
    }

    @Override
    public SqlSource createSqlSource() {
        // Only columns carrying TableLogic decide between a hard delete and a soft delete.
        List<JpaColumnDto> columns = jpaTableDto.getColumns().stream().filter(jpaColumnDto -> jpaColumnDto.getTableLogic() != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(columns)) {
            return createSqlSource("delete from " + jpaTableDto.getName() + " where 1=1 " +
                    createPkSql(jpaTableDto.getColumns())
            );
        }
        // Each logic column is set to its delFlag, quoted unless numeric, and the pairs are joined
        // with commas.
        return createSqlSource("update  " + jpaTableDto.getName() + " set " +
                net.calvevia.bee.proxy.core.utils.StringUtils.join(columns.stream().map(m -> {
                    if (StringUtils.isNumeric(m.getTableLogic().delFlag())) {
                        return m.getName() + "=" + m.getTableLogic().delFlag() + "";
                    } else {
                        return m.getName() + "='" + m.getTableLogic().delFlag() + "'";
                    }
                }).collect(Collectors.toList()), ",") +
                addLogicConditions(columns) +
                createPkSql(jpaTableDto.getColumns())
        );
    }

}
