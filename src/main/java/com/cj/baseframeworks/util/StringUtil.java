/*
 * Null-tolerant wrappers around URLEncoder and URLDecoder: a null value comes back as null, and an
 * unknown charset name is logged and the input is returned unchanged. These use form encoding, so
 * a space becomes "+" when encoding and "+" becomes a space when decoding.
 */
package com.cj.baseframeworks.util;

import com.cj.baseframeworks.log.CJOGLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {
	private static final String TAG = StringUtil.class.getSimpleName();

	/**
	 * A null value comes back as is.
	 */
	public static String urlEncoder(String value, String enc) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, enc);
		} catch (UnsupportedEncodingException e) {
			CJOGLog.e(TAG, "urlEncoder() : " + e.getMessage());
			return value;
		}
	}

	public static String urlDecoder(String value, String enc) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, enc);
		} catch (UnsupportedEncodingException e) {
			CJOGLog.e(TAG, "urlDecoder() : " + e.getMessage());
			return value;
		}
	}
}
