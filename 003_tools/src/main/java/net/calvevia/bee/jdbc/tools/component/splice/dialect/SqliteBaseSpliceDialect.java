package net.calvevia.bee.jdbc.tools.component.splice.dialect;

import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.enums.DataType;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * Adapts column rendering to SQLite, whose column types fold down to INTEGER, TEXT, REAL and the
 * date and time names. notSupport() lists names that match builder methods guarded by
 * checkSupport(); "<init>" is the JVM name for constructors. repairColumn() and nowDefault()
 * change what CreateTableBuilder and EditColumnBuilder produce for auto-increment and current-time
 * columns.
 */
public class SqliteBaseSpliceDialect extends BaseSpliceDialect {

    public SqliteBaseSpliceDialect() {
        // Booleans and every integer width, signed or unsigned, share the single INTEGER type.
        addDateType("INTEGER", DataType.BOOLEAN, DataType.INTEGER_SHORT, DataType.INTEGER_SHORT_UNSIGNED, DataType.INTEGER, DataType.INTEGER_UNSIGNED,
                DataType.INTEGER_BIGINT, DataType.INTEGER_BIGINT_UNSIGNED, DataType.INTEGER_LONG, DataType.INTEGER_LONG_UNSIGNED);
        // Both BLOB DataType values are mapped to TEXT along with all character types.
        addDateType("TEXT", DataType.CHARACTER, DataType.CHARACTER_BYTE, DataType.CHARACTER_CLOB, DataType.CHARACTER_SMALL_STRING,
                DataType.CHARACTER_STRING, DataType.BLOB, DataType.BLOB_BYTES);
        addDateType("REAL", DataType.DECIMAL, DataType.DECIMAL_UNSIGNED, DataType.DECIMAL_LONG, DataType.DECIMAL_LONG_UNSIGNED,
                DataType.DECIMAL_BIGINT, DataType.DECIMAL_BIGINT_UNSIGNED);
        addDateType("DATE", DataType.DATE);
        addDateType("DATETIME", DataType.DATE_TIME);
        addDateType("TIME", DataType.TIME);
    }

    @Override
    public DriverType driverType() {
        return DriverType.SQLITE;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public String[] notSupport() {
        // These entries match the constructors that throw MethodException and the comment,
        // endExtend, first and after methods that call checkSupport().
        return new String[]{"<init>", "comment", "endExtend", "first", "after"};
    }

    /**
     * SQLITE的自增标记
     */
    @Override
    public String autoIncrementTag() {
        return "AUTOINCREMENT";
    }

    /**
     * sqlite主键自增不能设定大小
     *
     * @param spliceColumnDto 列参数对象
     */
    @Override
    public void repairColumn(SpliceColumnDto spliceColumnDto) {
        if (spliceColumnDto.isAutoincrement()) {
            // 主键自增不能设定大小
            spliceColumnDto.setColumnSize(0);
        }
    }

    @Override
    public String nowDefault() {
        // SQLITE无默认值
        return null;
    }

    @Override
    public String unionTableName() {
        // 无多表查询
        return null;
    }

}
