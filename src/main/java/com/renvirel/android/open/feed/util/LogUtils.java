package com.renvirel.android.open.feed.util;

import android.util.Log;

/**
 * The app's log under one tag; a null message is logged as "null".
 */
public class LogUtils {
	private static final String TAG = "campus";

	private LogUtils() {
		// empty
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
