/*
 * Static wrappers over android.util.Log that print only while _DEBUG_MODE is true; the
 * one-argument forms use the tag "CJOG". String.valueOf turns a null message into "null" rather
 * than passing null to Log.
 */
package com.cj.baseframeworks.log;

import android.util.Log;

/**
 * The app's log: messages go to android.util.Log while _DEBUG_MODE is on.
 */
public class CJOGLog {
	private static final String TAG = "CJOG";

	/**
	 * Public and mutable, so any code can switch logging off at run time.
	 */
	public static boolean _DEBUG_MODE = true;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (_DEBUG_MODE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (_DEBUG_MODE) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (_DEBUG_MODE) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
