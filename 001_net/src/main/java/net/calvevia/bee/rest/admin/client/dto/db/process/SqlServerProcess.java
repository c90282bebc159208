/*
 * Marks a process record as SQL Server-specific and inherits Process without any changes.
 */
package net.calvevia.bee.rest.admin.client.dto.db.process;

import net.calvevia.bee.rest.admin.client.dto.db.Process;

public class SqlServerProcess extends Process {
}
