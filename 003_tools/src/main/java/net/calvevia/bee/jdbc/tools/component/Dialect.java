package net.calvevia.bee.jdbc.tools.component;

import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

/**
 * Dialect interface specification
 *
 */
public interface Dialect {
    /**
     * Driver type
     *
     * @return driver type
     */
    DriverType driverType();

    /**
     * Specifies the priority of the dialect (the one with a high priority takes precedence)
     *
     * @return priority
     */
    int priority();
}
