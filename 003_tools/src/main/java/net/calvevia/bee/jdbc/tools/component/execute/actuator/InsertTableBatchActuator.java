/*
 * Builds and runs a multi-row insert. values stores the row list under one parameter name.
 * analyzeSql asks the dialect for the current driver type how to write the rows, wraps that
 * per-row content in a foreach tag over the list, and writes the result into the insert tag. As
 * with single inserts, the direct parameter setters are disabled.
 */
package net.calvevia.bee.jdbc.tools.component.execute.actuator;

import java.util.List;
import java.util.Map;

import net.calvevia.bee.jdbc.tools.component.DialectManager;
import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteDialect;
import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.execute.dto.BatchInsertDto;
import net.calvevia.bee.jdbc.tools.component.execute.dto.InsertParameterDto;
import net.calvevia.bee.proxy.core.utils.StringUtils;

/**
 * Batch Insert Actuator
 */
public final class InsertTableBatchActuator
        extends UpdateActuator<InsertTableBatchActuator, InsertParameterDto> {

    /**
     * Parameter key that holds the row list; the foreach tag iterates the collection with this
     * name.
     */
    public static final String BATCH_LIST = "batchList";

    /**
     * foreach 语句<br>
     * index: 循环时的序列<br>
     * item: 循环时的替换标签名<br>
     */
    private static final String FOREACH_DEFAULT =
            "<foreach item=\"%s\" index=\"%s\" collection=\"%s\" open=\"%s\" separator=\"%s\" close=\"%s\">%s</foreach>";

    /**
     * 构造函数
     *
     * @param executeComponent E
     * @param executeType      String
     * @param sql              String sql
     */
    public InsertTableBatchActuator(ExecuteComponent executeComponent, String executeType, String sql) {
        super(executeComponent, executeType, sql);
    }

    /**
     * 设置批量插入的值
     *
     * @param values List
     * @param <T>    Object type
     * @return Actuator
     */
    public <T> InsertTableBatchActuator values(List<T> values) {
        // Goes through the parent method because this class's own addParameter is a no-op.
        super.addParameter(BATCH_LIST, values);
        return this;
    }

    /**
     * analyze sql
     */
    @Override
    protected void analyzeSql() {
        // insert into xxx (FIELD...) values (#{}...),(#{item.xxx})
        // insert into xxx (FIELD) select xxx from table
        BaseExecuteDialect dialect = DialectManager.getExecuteDialect(this.driverType);
        BatchInsertDto batchInsertDto = dialect.buildBatchInsert(this.parameter.getFields(), true);

        String fieldContent = "(" + StringUtils.join(this.parameter.getFields(), ",") + ")  ";
        // Row content that starts with select, ignoring case and surrounding spaces, gets no
        // values keyword, which gives insert ... (cols) select ... instead.
        String valueContent = batchInsertDto.getContent().trim().toLowerCase().startsWith("select") ? " " : " values ";
        // Fills item, index, collection, open, separator, close and content in that order; a null
        // index falls back to the name index.
        String bathInsertContent = String.format(FOREACH_DEFAULT,
                batchInsertDto.getItem(),
                batchInsertDto.getIndex() == null ? "index" : batchInsertDto.getIndex(),
                BATCH_LIST,
                batchInsertDto.getOpen(),
                batchInsertDto.getSeparator(),
                batchInsertDto.getClose(),
                batchInsertDto.getContent());

        // 替换插入语句
        this.parameter.replaceInsertTag(fieldContent + valueContent + bathInsertContent);
    }

    @Override
    public InsertTableBatchActuator addParameter(String name, Object value) {
        // Disabled so rows only arrive through values.
        logger.warn("not support the method!");
        return this;
    }

    @Override
    public InsertTableBatchActuator addParameters(Map<String, Object> parameters) {
        logger.warn("not support the method!");
        return this;
    }

}
