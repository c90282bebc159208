/*
 * Fallback execute dialect with no driver type of its own and a priority of zero; it adds no other
 * behavior.
 */
package net.calvevia.bee.jdbc.tools.component.execute.dialect;

import net.calvevia.bee.jdbc.tools.component.execute.BaseExecuteDialect;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

public class DefaultBaseExecuteDialect extends BaseExecuteDialect {

    @Override
    public DriverType driverType() {
        return null;
    }

    @Override
    public int priority() {
        return 0;
    }
}
