/*
 * Turns millisecond values into short display strings: durations as clock text, and past instants
 * as Chinese relative text that gets coarser with age.
 */
package com.core.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	public TimeUtils() {
		super();
	}

	public static final long	SEC	= 1000;
	public static final long	MIN	= SEC * 60;
	public static final long	HOUR	= MIN * 60;
	public static final long	DAY	= HOUR * 24;
	public static final long	YEAR	= DAY * 365;

	/**
	 * The string is a count of seconds and may be fractional, so "1.5" becomes 1500 ms.
	 */
	public static CharSequence getTimeString(String time) {
		return getTimeString((long) (SEC * Float.parseFloat(time)));
	}

	/**
	 * Under an hour the format is mm:ss, otherwise HH:mm:ss. For example, 3,725,000 ms gives
	 * 01:02:05, and because HH wraps each day, 25 hours shows 01:00:00.
	 */
	@SuppressLint("SimpleDateFormat")
	public static CharSequence getDurationString(long timeInMills) {
		DateFormat df = null;
		if (timeInMills < HOUR) {
			df = new SimpleDateFormat("mm:ss");
		} else {
			df = new SimpleDateFormat("HH:mm:ss");
		}
		// a duration is not a point in time, so format it without a zone offset
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formatted = df.format(new Date(timeInMills));
		return formatted;
	}

	/**
	 * Minutes get one added, so 90 seconds ago reads as 2 minutes ago, while hours are truncated,
	 * so 5.5 hours reads as 5. Past a 365-day year the format switches from month-day to
	 * year-month.
	 */
	@SuppressLint("SimpleDateFormat")
	public static CharSequence getTimeString(long timeInMills) {
		long delta = System.currentTimeMillis() - timeInMills;
		if (delta < HOUR) {
			return delta / MIN + 1 + "分钟前";
		}
		if (delta < DAY) {
			return delta / HOUR + "小时前";
		}
		CharSequence formatted;
		if (delta < YEAR) {
			formatted = android.text.format.DateFormat.format("M月d日", timeInMills);
		} else {
			formatted = android.text.format.DateFormat.format("yyyy年M月", timeInMills);
		}
		return formatted;
	}

}
