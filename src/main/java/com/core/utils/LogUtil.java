/*
 * Wraps android.util.Log with a default tag, and the d, w, i and v calls depend on the LOGGABLE
 * constant. Each e call also appends a pipe-separated line with a millisecond timestamp to the
 * common log file through FileUtils, so FileUtils.init must have run first.
 */
package com.core.utils;

import android.util.Log;

public class LogUtil {

	public static final String DEFAULT_TAG = "BaseLibary";

	private static final boolean LOGGABLE = true;

	public static void d(String tag, String msg) {
		if (LOGGABLE) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Splits long text into 2000-character pieces over at most four calls. For example, 4500
	 * characters log as 0-2000, 2000-4000 and 4000-4500, and anything past 6000 stays in the last
	 * piece. A null message logs the text null.
	 */
	public static void d(String msg) {
		if (!LOGGABLE) {
			return;
		}
		if (msg == null) {
			Log.d(DEFAULT_TAG, "null");
		} else if (msg.length() < 2000) {
			Log.d(DEFAULT_TAG, msg);
		} else if (msg.length() < 4000) {
			Log.d(DEFAULT_TAG, msg.substring(0, 2000));
			Log.d(DEFAULT_TAG, msg.substring(2000));
		} else if (msg.length() < 6000) {
			Log.d(DEFAULT_TAG, msg.substring(0, 2000));
			Log.d(DEFAULT_TAG, msg.substring(2000, 4000));
			Log.d(DEFAULT_TAG, msg.substring(4000));
		} else {
			Log.d(DEFAULT_TAG, msg.substring(0, 2000));
			Log.d(DEFAULT_TAG, msg.substring(2000, 4000));
			Log.d(DEFAULT_TAG, msg.substring(4000, 6000));
			Log.d(DEFAULT_TAG, msg.substring(6000));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LOGGABLE) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (LOGGABLE) {
			Log.w(tag, msg);
		}
	}

	public static void w(String msg) {
		if (LOGGABLE) {
			Log.w(DEFAULT_TAG, msg);
		}
	}

	/**
	 * tr must be non-null, since its message is read before logging.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		FileUtils.writeCommonLog(System.currentTimeMillis() + "|" + tag + "|" + msg + "|" + tr.getMessage());
		Log.e(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		FileUtils.writeCommonLog(System.currentTimeMillis() + "|" + tag + "|" + msg);
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		FileUtils.writeCommonLog(System.currentTimeMillis() + "|" + msg);
		Log.e(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (LOGGABLE) {
			Log.i(tag, msg);
		}
	}

	public static void i(String msg) {
		if (LOGGABLE) {
			Log.i(DEFAULT_TAG, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (LOGGABLE) {
			Log.v(tag, msg);
		}
	}

	public static void v(String msg) {
		if (LOGGABLE) {
			Log.v(DEFAULT_TAG, msg);
		}
	}
}
