/*
 * Declares date-string parsing: a whole-string parse that throws, ParsePosition-based variants
 * returning a Date or an Object, and one that fills a Calendar and reports success.
 */
package net.calvevia.bee.proxy.core.utils.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public interface DateParser {
    Date parse(String source) throws ParseException;

    Date parse(String source, ParsePosition pos);

    boolean parse(String source, ParsePosition pos, Calendar calendar);

    Object parseObject(String source, ParsePosition pos);
}
