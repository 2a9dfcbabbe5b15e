package com.core.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastManager {

	/**
	 * Pending toast texts, oldest first. A text that is already queued is dropped by show.
	 */
	private static ArrayList<String>	sToastList	= new ArrayList<String>();

	private static String			sLastToast;

	public static void show(Context c, int stringResId) {
		if (c != null) {
			show(c, c.getString(stringResId));
		}
	}

	private static boolean contains(String content) {
		if (!sToastList.isEmpty()) {
			int size = sToastList.size();
			for (int i = 0; i < size; i++) {
				if (TextUtils.equals(content, sToastList.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Removes the head only when it is the toast that was just shown, then clears sLastToast.
	 */
	private static void remove() {
		if (!TextUtils.isEmpty(sLastToast)) {
			if (!sToastList.isEmpty() && sLastToast.equals(sToastList.get(0))) {
				sToastList.remove(0);
			}
			sLastToast = null;
		}
	}

	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the current one. Each run
	 * drops the previous text and shows the next, then reposts itself every 1000 ms until the list
	 * is empty. Only a text added to an empty list starts it; later texts wait their turn in it.
	 */
	public static void show(final Context c, String content) {
		if (TextUtils.isEmpty(content) || contains(content) || c == null) {
			return;
		}
		sToastList.add(content);
		if (sToastList.size() > 1) {
			return;
		}
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (sToastList) {
					remove();
					if (!sToastList.isEmpty()) {
						sLastToast = sToastList.get(0);
						Toast.makeText(c, sLastToast, Toast.LENGTH_SHORT).show();
						handler.postDelayed(this, 1000);
					}
				}
			}
		});
	}
}
