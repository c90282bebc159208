/*
 * Holds time zone ID constants, and its private constructor blocks instantiation.
 */
package net.calvevia.bee.proxy.core.utils.date;

public class TimeZones {
    public static final String GMT_ID = "GMT";

    private TimeZones() {
    }
}
