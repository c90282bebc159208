/*
 * Validates a sort-order keyword against the String values of OrderType's public fields, gathered
 * once when the class loads. A non-null order that is not in that set after upper-casing raises
 * ExecuteException.
 */
package net.calvevia.bee.jdbc.tools.common.enums.calibrator;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.calvevia.bee.jdbc.tools.common.enums.OrderType;
import net.calvevia.bee.jdbc.tools.common.exception.ExecuteException;

public class OrderCalibrator {

    private static final Set<String> ORDERS = new HashSet<>();

    static {
        // getFields returns only public fields, and each one's value is cast to String. For a
        // static field the argument to get is ignored.
        for (Field field : OrderType.class.getFields()) {
            try {
                ORDERS.add((String)field.get(OrderType.class));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void check(String order) {
        // A null order passes, and "asc" passes if "ASC" is in the set.
        if (order != null && !ORDERS.contains(order.toUpperCase())) {
            throw new ExecuteException( "error order type:" + order);
        }
    }
}
