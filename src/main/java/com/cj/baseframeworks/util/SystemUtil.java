/*
 * Small device queries: the app's version name, a device label made of the manufacturer and model
 * joined by one space, and whether an active network is connected.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cj.baseframeworks.log.CJOGLog;

public class SystemUtil {
	private static final String TAG = SystemUtil.class.getSimpleName();

	/**
	 * The package's versionName, e.g. "1.0.0"; an empty string when it can't be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CJOGLog.e(TAG, "getAppVersion() : " + e.getMessage());
			return "";
		}
	}

	public static String getDeviceName(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
