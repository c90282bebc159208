/*
 * Supplies the fallback column type mapping and SQL fragments used by the builders. The
 * constructor pairs each column type name with the DataType values it serves. CreateTableBuilder
 * uses nowDefault() for Date columns flagged as now, and autoIncrementTag() supplies the
 * auto-increment keyword. driverType() returns null rather than a specific driver.
 */
package net.calvevia.bee.jdbc.tools.component.splice.dialect;

import net.calvevia.bee.jdbc.tools.component.splice.BaseSpliceDialect;
import net.calvevia.bee.jdbc.tools.component.splice.dto.SpliceColumnDto;
import net.calvevia.bee.proxy.core.enums.DataType;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * 其他数据库默认的配置
 */
public class DefaultBaseSpliceDialect extends BaseSpliceDialect {

    public DefaultBaseSpliceDialect() {
        addDateType("BIT", DataType.BOOLEAN);
        addDateType("TINYINT", DataType.INTEGER_SHORT);
        addDateType("TINYINT UNSIGNED", DataType.INTEGER_SHORT_UNSIGNED);
        addDateType("INTEGER", DataType.INTEGER);
        addDateType("INTEGER UNSIGNED", DataType.INTEGER_UNSIGNED);
        addDateType("BIGINT", DataType.INTEGER_LONG);
        addDateType("BIGINT UNSIGNED", DataType.INTEGER_LONG_UNSIGNED);
        // NUMERIC is registered here for the big integer types and again below for every decimal
        // variant, so these DataType values share one column type name.
        addDateType("NUMERIC", DataType.INTEGER_BIGINT);
        addDateType("NUMERIC UNSIGNED", DataType.INTEGER_BIGINT_UNSIGNED);
        // Every character DataType, including the CLOB and byte variants, maps to VARCHAR.
        addDateType("VARCHAR", DataType.CHARACTER,
                DataType.CHARACTER_BYTE, DataType.CHARACTER_SMALL_STRING, DataType.CHARACTER_CLOB, DataType.CHARACTER_STRING);
        addDateType("BLOB", DataType.BLOB, DataType.BLOB_BYTES);
        addDateType("NUMERIC", DataType.DECIMAL, DataType.DECIMAL_UNSIGNED, DataType.DECIMAL_LONG, DataType.DECIMAL_LONG_UNSIGNED,
                DataType.DECIMAL_BIGINT, DataType.DECIMAL_BIGINT_UNSIGNED);
        addDateType("DATE", DataType.DATE);
        addDateType("DATETIME", DataType.DATE_TIME);
        addDateType("TIME", DataType.TIME);
    }

    @Override
    public DriverType driverType() {
        return null;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public String autoIncrementTag() {
        return "AUTO_INCREMENT";
    }

    @Override
    public void repairColumn(SpliceColumnDto spliceColumnDto) {

    }

    @Override
    public String nowDefault() {
        // CreateTableBuilder sets this as the default of a Date column flagged as now.
        return "CURRENT_TIMESTAMP";
    }

    @Override
    public String unionTableName() {
        return null;
    }
}
