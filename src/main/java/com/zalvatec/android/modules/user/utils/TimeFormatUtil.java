/*
 * Turns a millisecond timestamp into a relative label for display, and offers the range checks and
 * formatters that label is built from. getTime tries the checks from narrowest to widest, so the
 * first match wins, and each check reads the clock itself. isInYesterday and getCustomTime build
 * their own SimpleDateFormat on each call, while getDefaultTime reuses one static instance.
 */
package com.zalvatec.android.modules.user.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtil {

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat defaultDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 获取友好时间，如 刚刚，1分钟以前，今天 07:49，昨天 07:49，2013-05-04 17:49
	 * 
	 * @param dtime
	 *            时间 毫秒
	 * @return
	 */
	public static String getTime(long dtime) {
		String result = "";
		long curDtime = System.currentTimeMillis();
		long periodTime = curDtime - dtime;
		try {
			// A time 330,000 ms ago fails the one-minute test but passes the one-hour test, and
			// 330000 / 60000 truncates to 5, giving "5分钟以前". A future time gives a negative
			// period, so it fails both tests and lands in the 今天 branch if it falls on the current
			// date.
			if(isInOneMinute(dtime)){
				result = "刚刚";
			}else if (isInOneHour(dtime)) {
				result = (int) (periodTime / (60 * 1000)) + "分钟以前";
			} else if (isInToday(dtime)) {
				result = "今天" + " " + getCustomTime("HH:mm", dtime);
			} else if (isInYesterday(dtime)) {
				result = "昨天" + " " + getCustomTime("HH:mm", dtime);
			} else {
				result = getDefaultTime(dtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 一分钟以内
	 * @param dtime 单位：毫秒
	 * @return
	 */
	public static boolean isInOneMinute(long dtime){
		boolean result = false;
		long curDtime = System.currentTimeMillis();
		long periodTime = curDtime - dtime;
		if(periodTime < 1*60*1000 && periodTime >= 0){
			result = true;
		}
		return result;
	}

	/**
	 * 一小时以内
	 * 
	 * @param dtime
	 *            单位：毫秒
	 * @return
	 */
	public static boolean isInOneHour(long dtime) {
		boolean result = false;
		long curDtime = System.currentTimeMillis();
		long periodTime = curDtime - dtime;
		if (periodTime < 1 * 60 * 60 * 1000 && periodTime >= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 24小时以内
	 * 
	 * @param dtime
	 *            单位：毫秒
	 * @return
	 */
	public static boolean isIn24Hours(long dtime) {
		boolean result = false;
		long curDtime = System.currentTimeMillis();
		long periodTime = curDtime - dtime;
		if (periodTime < 24 * 60 * 60 * 1000 && periodTime >= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 是否在同一天
	 * 
	 * @param dtime
	 *            单位：毫秒
	 * @return
	 */
	public static boolean isInToday(long dtime) {
		// Compares calendar dates in the default time zone; a zero dtime formats to "" and so
		// never matches.
		String dtimeStr = getCustomTime("yyyy-MM-dd", dtime);
		String curDateStr = getCustomTime("yyyy-MM-dd", System.currentTimeMillis());
		return curDateStr.equals(dtimeStr);
	}

	/**
	 * 24到48小时之间
	 * 
	 * @param dtime
	 *            单位：毫秒
	 * @return
	 */
	public static boolean isIn48Hours(long dtime) {
		boolean result = false;
		long curDtime = System.currentTimeMillis();
		long periodTime = curDtime - dtime;
		// Counts elapsed hours, not calendar days: true for 24 up to but not including 48 hours
		// ago. The int products stay below Integer.MAX_VALUE, the largest being 172,800,000.
		if (periodTime < 48 * 60 * 60 * 1000 && periodTime >= 24 * 60 * 60 * 1000) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 是否在昨天
	 * @param dtime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isInYesterday(long dtime) {
		boolean result = false;
		try {
			String todayStr = getCustomTime("yyyy-MM-dd", System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing the date-only string yields the current day's midnight in the default time
			// zone; for 23:00 the day before, periodTime is 3,600,000, inside [0, 86,400,000).
			long todayZeroTime = sdf.parse(todayStr).getTime();
			long periodTime = todayZeroTime - dtime;
			if (periodTime < 24 * 60 * 60 * 1000 && periodTime >= 0) {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 默认格式 yyyy-MM-dd HH:mm，时间为 0 时返回空串
	 * 
	 * @param dtime
	 * @return
	 */
	public static String getDefaultTime(long dtime) {
		return 0 == dtime ? "" : defaultDateFormat.format(new Date(dtime));
	}

	/**
	 * 自定义时间
	 * 
	 * @param pattern
	 * @param dtime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCustomTime(String pattern, long dtime) {
		String result = "";
		try {
			// A zero time, or a pattern that SimpleDateFormat rejects, yields the empty string
			// instead of an exception.
			if (0 != dtime) {
				SimpleDateFormat customDateFormat = new SimpleDateFormat(pattern);
				result = customDateFormat.format(new Date(dtime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
