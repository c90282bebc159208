/*
 * Holds one data source and driver type and hands out four helper components (structure, execute,
 * splice, monitor). Each is built from that same pair on its first request and reused afterwards.
 * Every accessor is synchronized on this instance, so concurrent first calls still create only one
 * component of each kind.
 */
package net.calvevia.bee.jdbc.tools;

import javax.sql.DataSource;

import net.calvevia.bee.jdbc.tools.component.execute.ExecuteComponent;
import net.calvevia.bee.jdbc.tools.component.monitor.MonitorComponent;
import net.calvevia.bee.jdbc.tools.component.splice.SpliceComponent;
import net.calvevia.bee.jdbc.tools.component.structure.StructureComponent;
import net.calvevia.bee.proxy.jdbc.common.enums.DriverType;

public class JdbcComponent {

    private final DataSource dataSource;

    private final DriverType driverType;

    /**
     * 结构变更
     */
    private StructureComponent structure;

    private ExecuteComponent execute;

    /**
     * 监控
     */
    private MonitorComponent monitor;

    private SpliceComponent splice;

    public JdbcComponent(DataSource dataSource, DriverType driverType) {
        this.dataSource = dataSource;
        this.driverType = driverType;
    }

    /**
     * Leaves dataSource null, and every component created later receives that null along with the
     * driver type.
     */
    public JdbcComponent(DriverType driverType) {
        this.driverType = driverType;
        this.dataSource = null;
    }

    /**
     * The null check and the assignment both run under the instance lock, so the field is written
     * once and later calls return the same object.
     */
    public synchronized StructureComponent structure() {
        return this.structure == null ? (this.structure = new StructureComponent(this.dataSource, this.driverType)) : this.structure;
    }

    public synchronized ExecuteComponent execute() {
        return this.execute == null ? (this.execute = new ExecuteComponent(this.dataSource, this.driverType)) : this.execute;
    }

    public synchronized SpliceComponent splice() {
        return this.splice == null ? (this.splice = new SpliceComponent(this.dataSource, this.driverType)) : this.splice;
    }

    public synchronized MonitorComponent monitor() {
        return this.monitor == null ? (this.monitor = new MonitorComponent(this.dataSource, this.driverType)) : this.monitor;
    }
}
