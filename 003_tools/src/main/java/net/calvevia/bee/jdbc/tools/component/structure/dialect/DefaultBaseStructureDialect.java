/*
 * Fallback structure dialect with no driver type and priority 0; it inherits the base column
 * merge, which marks a date column as now when its default equals CURRENT_TIMESTAMP.
 */
package net.calvevia.bee.jdbc.tools.component.structure.dialect;

import net.calvevia.bee.jdbc.tools.component.structure.BaseStructureDialect;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * 默认的基础结构方言类
 *
 */
public class DefaultBaseStructureDialect extends BaseStructureDialect {

    @Override
    public DriverType driverType() {
        return null;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public String nowDefault() {
        return "CURRENT_TIMESTAMP";
    }

}
