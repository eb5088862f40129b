/*
 * Computes local midnight of the current day in epoch milliseconds by zeroing the hour, minute,
 * second and millisecond of a Calendar set to now.
 */
package com.zalriro.bdtv.util;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 今天零点（本地时区）的毫秒数
	 */
	public static long getTodayTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
