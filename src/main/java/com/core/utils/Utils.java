/*
 * Static helpers used across the app for the soft keyboard, dp and pixel conversion, screen size,
 * a launcher shortcut, package version lookup, device identifiers, date formatting, the clipboard,
 * phone-number checks, and process and network state. Each method stands alone and reads what it
 * needs from the Context or system service it is handed. The only shared state is the fixed prefix
 * table used by the phone check. getUDID is the one method built from others: it combines
 * getDeviceId and getMAC with the Android ID and the device model into a single MD5 hash.
 */
package com.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
	/**
	 * Two-character prefixes accepted by isMobilePhoneNumber; a number passes if it starts with
	 * any one of them.
	 */
	private static final String[] VALID_PHONE_PREFIX = new String[] { "13", "14", "15", "17", "18" };

	public static void showInputMethod(final Activity activity, final View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static void showInputMethodWithDelay(final Activity activity, final View view) {
		// Posts to the view's own message queue with a 300 ms delay, so the request runs later on
		// the UI thread rather than at once; the Activity and view stay referenced by the Runnable
		// until it runs.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 300);
	}

	/**
	 * Uses the view's window token, so the view must belong to the window whose keyboard should
	 * close.
	 */
	public static void hideInputMethod(final Activity activity, final View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
		// 1.5, 5 dp gives 7.5 + 0.5 = 8 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Unlike dip2px, this returns an unrounded float.
	 */
	public static float px2dip(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return px / scale;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeigh(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param context
	 * @param icon
	 * @param appname
	 */
	public static void createShortcut(Activity context, int icon, String appname) {
		// A null activity or empty name returns silently, and any exception while building or
		// sending the broadcast is swallowed, so the caller never learns whether it worked.
		if (context == null || TextUtils.isEmpty(appname))
			return;

		try {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// The shortcut relaunches the calling activity's own class as a launcher entry in a
			// new task.
			Intent extraIntent = new Intent(context.getApplicationContext(), context.getClass());
			extraIntent.setAction(Intent.ACTION_MAIN);
			extraIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			extraIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// set icon and app name
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icon));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, extraIntent);
			// Asks the launcher not to add a second shortcut with the same name.
			shortcut.putExtra("duplicate", false);

			// broadcast the install request to the launcher
			context.sendBroadcast(shortcut);
		} catch (Exception ex) {
		}
	}

	public static int getVersionCode(Context context) {
		// Stays -1 when the package lookup throws or returns no info.
		int versionCode = -1;
		try {
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packinfo != null ? packinfo.versionCode : -1;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = -1;
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// Both failure paths return fixed literals rather than null, and the null-info branch uses
		// a different literal from the exception branch.
		String versionName = "as";
		try {
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packinfo != null ? packinfo.versionName : "a";
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "as";
		}
		return versionName;
	}

	public static String getMAC(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	public static String getUDID(Context context) {
		String deviceId = getDeviceId(context);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty Android ID and MAC become empty strings; deviceId is concatenated as it
		// is, so a null there adds the text "null" to the hashed input.
		androidId = TextUtils.isEmpty(androidId) ? "" : androidId;
		String mac = getMAC(context);
		mac = TextUtils.isEmpty(mac) ? "" : mac;
		return SimpleCrypto.getMD5(deviceId + androidId + mac + Build.MODEL);
	}

	public static String getFormatterTime(long time) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads; it uses the default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date(time));
	}

	public static void copy2ClipBoard(Context context, String text) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(context.getPackageName(), text);
		cmb.setPrimaryClip(clip);
	}

	public static boolean isMobilePhoneNumber(String phoneNumber) {
		// Only the length of 11 and the first two characters are checked: "13" followed by any
		// nine characters passes, while a 10-character string or a "12" prefix fails.
		boolean isCorrect = false;
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11)
			return isCorrect;

		for (String prifix : VALID_PHONE_PREFIX) {
			if (phoneNumber.startsWith(prifix)) {
				isCorrect = true;
				break;
			}
		}

		return isCorrect;
	}

	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rapis = am.getRunningAppProcesses();

		if (rapis != null) {
			for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
				// Only an exact name match counts, and the first match decides the result: true
				// only for IMPORTANCE_FOREGROUND. A null list or no match returns false.
				if (rapi.processName.equals(context.getPackageName())) {
					LogUtil.d("importance:" + rapi.importance);

					if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					} else {
						return false;
					}

				}

			}
		}

		return false;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the CONNECTED state counts; CONNECTING, the other states and no Wi-Fi at all return false.
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
}
