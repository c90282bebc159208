/*
 * Holds the ASC and DESC sort keywords plus one shared OrderCalibrator instance.
 */
package net.calvevia.bee.jdbc.tools.common.enums;

import net.calvevia.bee.jdbc.tools.common.enums.calibrator.OrderCalibrator;

public interface OrderType {

    OrderCalibrator CALIBRATOR = new OrderCalibrator();

    String ASC = "ASC";

    String DESC = "DESC";

}
