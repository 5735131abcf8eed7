package com.android.motu.tool;

import android.util.Log;

/**
 * The app's log helper: error-level lines under the caller's tag.
 */
public class SMLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}
}
