/*
 * Component that only forwards its data source and driver type to BaseComponent and adds nothing
 * further.
 */
package net.calvevia.bee.jdbc.tools.component.monitor;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.component.BaseComponent;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

public class MonitorComponent extends BaseComponent {

    public MonitorComponent(DataSource dataSource, DriverType driverType) {
        super(dataSource, driverType);
    }
}
