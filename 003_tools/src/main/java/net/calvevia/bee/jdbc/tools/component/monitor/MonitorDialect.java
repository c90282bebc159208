/*
 * Empty interface with no methods; it declares no contract.
 */
package net.calvevia.bee.jdbc.tools.component.monitor;

public interface MonitorDialect {
}
