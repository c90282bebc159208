/*
 * Groups string names for SQL statement kinds, an insert tag and one ExecuteCalibrator. Interface
 * fields are implicitly public static final, so that calibrator is a single shared instance.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

import net.calvevia.bee.jdbc.tools.common.enums.calibrator.ExecuteCalibrator;

/**
 * 执行类型
 */
public interface ExecuteType {

    ExecuteCalibrator CALIBRATOR = new ExecuteCalibrator();

    String INSERT_TAG = "<insert>";

    String SELECT = "SELECT";

    String INSERT = "INSERT";

    String INSERT_BATCH = "INSERT_BATCH";

    String UPDATE = "UPDATE";

    String DELETE = "DELETE";

    String DROP = "DROP";

    String CREATE = "CREATE";

    String ALERT = "ALERT";

    String TRUNCATE = "TRUNCATE";

}
