package net.calvevia.bee.jdbc.tools.component.structure;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import net.calvevia.bee.jdbc.tools.component.Dialect;
import net.calvevia.bee.jdbc.tools.component.structure.dto.ColumnDto;
import net.calvevia.bee.jdbc.tools.component.structure.dto.TableDto;

/**
 * 结构组件数据库方言抽象类
 *
 */
public abstract class BaseStructureDialect implements Dialect {


    /**
     * 合并特殊的表处理
     *
     * @param tableDtos 表信息列表
     * @return 处理完毕的表列表
     */
    protected List<TableDto> mergeSpecificTable(List<TableDto> tableDtos) {
        return tableDtos;
    }


    /**
     * 合并特殊的表处理
     *
     * @param connection 连接对象
     * @param tableName  表名
     * @param columnDtos 列信息列表
     * @return 处理完毕的列列表
     */
    protected List<ColumnDto> mergeSpecificColumns(Connection connection, String tableName, List<ColumnDto> columnDtos) {
        for (ColumnDto columnDto : columnDtos) {
            if (Date.class.isAssignableFrom(columnDto.getDataType().getJavaType())) {
                if (nowDefault().equals(columnDto.getColumnDef())) {
                    columnDto.setNow(true);
                }
            }
        }
        return columnDtos;
    }

    /**
     * 获取数据库模式
     *
     * @param username 用户名
     * @return 模式
     */
    protected String getSchema(String username) {
        return username;
    }

    /**
     * 获取当前时间的默认值字符串，适用于表字段判断
     *
     * @return 默认值
     */
    public abstract String nowDefault();


}
