/*
 * Formats the gap between two instants as days, hours, minutes and seconds in Chinese units.
 */
package net.calvevia.bee.rest.admin.client.utils;

import java.util.Date;

public class DateDistanceUtils {

	public static String getDistanceTime(Date one, Date two) {
		long time1 = one.getTime();
		long time2 = two.getTime();
		long diff;
		// Order does not matter; the absolute difference is used.
		if (time1 < time2) {
			diff = time2 - time1;
		} else {
			diff = time1 - time2;
		}
		return getDistanceTime(diff);
	}

	/**
	 * Example: 90061000 ms gives "1天1小时1分1秒". Zero units are left out, so 0 gives "", and
	 * sub-second milliseconds are dropped.
	 */
	public static String getDistanceTime(Long diff) {
		long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		return (day == 0 ? "" : day + "天") + (hour == 0 ? "" : hour + "小时") + (min == 0 ? "" : min + "分") + (sec == 0 ? "" : sec + "秒");
	}
}
