/*
 * Declares formatting of millis, Date or Calendar values into a new String or onto a supplied
 * Appendable, which is returned for chaining. It also provides getters for the pattern, time zone
 * and locale.
 */
package net.calvevia.bee.proxy.core.utils.date;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter {
    String format(long millis);

    String format(Date date);

    String format(Calendar calendar);

    <B extends Appendable> B format(long millis, B buf);

    <B extends Appendable> B format(Date date, B buf);

    <B extends Appendable> B format(Calendar calendar, B buf);

    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();
}
