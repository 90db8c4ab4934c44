package com.cj.baseframeworks.udid;

import android.content.Context;

import java.util.UUID;

public class UDID {

	private static final String TAG = UDID.class.getSimpleName();
	
	/**
	 * 호출할 때마다 새로운 임의의 UUID를 생성해 반환한다.
	 */
	public static String getUDID(Context context) {
		// The context argument is not used.
		return UUID.randomUUID().toString();
	}
}
