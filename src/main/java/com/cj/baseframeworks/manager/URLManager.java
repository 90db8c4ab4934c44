/*
 * Builds absolute host, API and web page URLs from the server mode stored for the app, and keeps
 * static state about category paths. getHost picks the scheme and domain. getAPIUrl and getWebUrl
 * then append a fixed path chosen by an integer key, and return an empty string for an unknown
 * key. setupRootCategory and setupCustomCategory turn category URLs into keys and /key/ paths,
 * which rootCategoryKey, rootCategoryPath and checkCustomCategoryPath read later. All state is
 * static and shared across the process.
 */
package com.cj.baseframeworks.manager;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.constants.URLConstants;

import java.util.ArrayList;

public class URLManager {
	private static final String TAG = URLManager.class.getSimpleName();

	/**
	 * Written only by setupRootCategory or by the lazy defaults in the accessors below; null means
	 * not yet known.
	 */
	static String mRootCategoryPath;
	static String mRootCategoryKey;
	/**
	 * Grows by one entry on each accepted setupCustomCategory call and is not cleared in this
	 * class, so setting up the same URL twice adds a duplicate path.
	 */
	static ArrayList<String> mCustomCategoryPath = new ArrayList<String>();

	public static String getHost(Context context, boolean secure) {
		String host = "";

		// server mode: 1 = real, 2 = staging, 3 = dev
		int serverMode = BaseApplication.getServerMode(context);
		// Any mode other than the three known values falls back to the real domain, for both
		// schemes.
		if (secure) { // https
			if (serverMode == URLConstants.SERVER_MODE_REAL) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_REAL;
			} else if (serverMode == URLConstants.SERVER_MODE_STAGING) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_STAGING;
			} else if (serverMode == URLConstants.SERVER_MODE_DEV) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_DEV;
			} else {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_REAL;
			}
		} else { // http
			if (serverMode == URLConstants.SERVER_MODE_REAL) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_REAL;
			} else if (serverMode == URLConstants.SERVER_MODE_STAGING) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_STAGING;
			} else if (serverMode == URLConstants.SERVER_MODE_DEV) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_DEV;
			} else {
				host = URLConstants.HTTP + URLConstants.DOMAIN_REAL;
			}
		}

		return host;
	}

	/**
	 * Plain HTTP shortcut; getAPIUrl and getWebUrl below ask for the secure host instead.
	 */
	public static String getHost(Context context) {
		return getHost(context, false);
	}

	/**
	 * server cookie domain
	 * 
	 * @param context
	 * @return
	 */
	public static String getCookieDomain(Context context) {
		String cookieDomain = "";

		// As in getHost, an unknown mode falls back to the real cookie domain.
		int serverMode = BaseApplication.getServerMode(context);
		if (serverMode == URLConstants.SERVER_MODE_REAL) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_REAL;
		} else if (serverMode == URLConstants.SERVER_MODE_STAGING) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_STAGING;
		} else if (serverMode == URLConstants.SERVER_MODE_DEV) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_DEV;
		} else {
			cookieDomain = URLConstants.COOKIE_DOMAIN_REAL;
		}

		return cookieDomain;
	}

	public static String getAPIUrl(Context context, int id) {
		// Example: in staging mode with API_KEY_CART_COUNT, the result is HTTPS + DOMAIN_STAGING +
		// API_CART_COUNT. The host is computed before the switch even when the key is unknown and
		// the result is later emptied.
		String host = getHost(context, true);

		switch (id) {
		case URLConstants.API_KEY_APP_INFO:
			host = host + URLConstants.API_APP_INFO;
			break;
		case URLConstants.API_KEY_MENU_LIST:
			host = host + URLConstants.API_MENU_LIST;
			break;
		case URLConstants.API_KEY_CART_COUNT:
			host = host + URLConstants.API_CART_COUNT;
			break;
		case URLConstants.API_KEY_REGISTER_DEVICE_TOKEN:
			host = host + URLConstants.API_REGISTER_DEVICE_TOKEN;
			break;
		case URLConstants.API_KEY_PUSH_INFO:
			host = host + URLConstants.API_PUSH_INFO;
			break;
		case URLConstants.API_KEY_PUSH_SET:
			host = host + URLConstants.API_PUSH_SET;
			break;
		case URLConstants.API_KEY_ACCOUNT_LINKAGE:
			host = host + URLConstants.API_ACCOUNT_LINKAGE;
			break;
		case URLConstants.API_KEY_IMAGE_UPLOAD:
			host = host + URLConstants.API_IMAGE_UPLOAD;
			break;
		case URLConstants.API_KEY_PUSH_READ:
			host = host + URLConstants.API_PUSH_READ;
			break;
		case URLConstants.API_KEY_SUGGEST_SEARCH_INFO:
			host = host + URLConstants.API_SUGGEST_SEARCH_INFO;
			break;
		case URLConstants.API_KEY_GUIDE_SEARCH_INFO:
			host = host + URLConstants.API_GUIDE_SEARCH_INFO;
			break;
		case URLConstants.API_KEY_DEVICE_LOGIN:
			host = host + URLConstants.API_DEVICE_LOGIN;
			break;
		case URLConstants.API_KEY_CHALLENGE_GENERATE:
			host = host + URLConstants.API_CHALLENGE_GENERATE;
			break;
		case URLConstants.API_KEY_DEVICE_BIND:
			host = host + URLConstants.API_DEVICE_BIND;
			break;
		// An empty string means this key has no URL, and callers must check for it.
		default:
			host = "";
			break;
		}

		return host;
	}

	public static String getWebUrl(Context context, int id) {
		String host = "";
		// Unlike getAPIUrl, the host is fetched only inside a matching case.
		switch (id) {
		case URLConstants.WEB_URL_KEY_MAIN:
			host = getHost(context, true) + URLConstants.WEB_URL_MAIN;
			break;
		case URLConstants.WEB_URL_KEY_MAIN_CMS:
			host = getHost(context, true) + URLConstants.WEB_URL_MAIN_CMS;
			break;
		case URLConstants.WEB_URL_KEY_LOGIN:
			host = getHost(context, true) + URLConstants.WEB_URL_LOGIN;
			break;
		case URLConstants.WEB_URL_KEY_LOGOUT:
			host = getHost(context, true) + URLConstants.WEB_URL_LOGOUT;
			break;
		case URLConstants.WEB_URL_KEY_CART:
			host = getHost(context, true) + URLConstants.WEB_URL_CART;
			break;
		case URLConstants.WEB_URL_KEY_ORDERS:
			host = getHost(context, true) + URLConstants.WEB_URL_ORDERS;
			break;
		case URLConstants.WEB_URL_KEY_MYZONE:
			host = getHost(context, true) + URLConstants.WEB_URL_MYZONE;
			break;
		case URLConstants.WEB_URL_KEY_CUSTOMER_CENTER:
			host = getHost(context, true) + URLConstants.WEB_URL_CUSTOMER_CENTER;
			break;
		case URLConstants.WEB_URL_KEY_SEARCH:
			host = getHost(context, true) + URLConstants.WEB_URL_SEARCH;
			break;
		case URLConstants.WEB_URL_KEY_ORDER_TRACKING:
			host = getHost(context, true) + URLConstants.WEB_URL_ORDER_TRACKING;
			break;
		case URLConstants.WEB_URL_KEY_GOOGLE_LOGIN:
			host = getHost(context, true) + URLConstants.WEB_URL_GOOGLE_LOGIN;
			break;
		case URLConstants.WEB_URL_KEY_WISH:
			host = getHost(context, true) + URLConstants.WEB_URL_WISH;
			break;
		case URLConstants.WEB_URL_KEY_CATEGORIES:
			host = getHost(context, true) + URLConstants.WEB_URL_CATEGORIES;
			break;
		case URLConstants.WEB_URL_KEY_NOTI:
			host = getHost(context, true) + URLConstants.WEB_URL_NOTI;
			break;
		case URLConstants.WEB_URL_KEY_SETTING:
			host = getHost(context, true) + URLConstants.WEB_URL_SETTING;
			break;

		default:
			host = "";
			break;
		}

		return host;
	}

	public static void setupRootCategory(String rootUrl) {

		// Null or one-character input clears both values, so the accessors fall back to the
		// all-categories defaults.
		if (rootUrl == null || (rootUrl != null && rootUrl.length() < 2)) {
			mRootCategoryKey = null;
			mRootCategoryPath = null;
			return;
		}
		Uri uri = Uri.parse(rootUrl);
		// Example: for a URL whose last path segment is men.html, the key becomes men and the path
		// becomes /men/. replace removes every .html in the segment, not only a trailing one.
		mRootCategoryKey = uri.getLastPathSegment().replace(".html", "");
		mRootCategoryPath = "/" + mRootCategoryKey + "/";
	}

	public static String rootCategoryKey() {
		// The default is stored once it is filled in, so later reads return it until
		// setupRootCategory overwrites it.
		if (mRootCategoryKey == null) {
			mRootCategoryKey = "all-categories";
		}
		return mRootCategoryKey;
	}

	public static String rootCategoryPath() {
		if (mRootCategoryPath == null) {
			mRootCategoryPath = "/all-categories/";
		}
		return mRootCategoryPath;
	}

	public static void setupCustomCategory(String customRootUrl) {
		// Null or too-short input is ignored and the list stays unchanged.
		if (customRootUrl == null || (customRootUrl != null && customRootUrl.length() < 2)) {

			return;
		}
		Uri uri = Uri.parse(customRootUrl);
		String customRootCategoryKey = uri.getLastPathSegment().replace(".html", "");
		String customRootCategoryPath = "/" + customRootCategoryKey + "/";
		mCustomCategoryPath.add(customRootCategoryPath);
	}

	public static boolean checkCustomCategoryPath(String currentUrl) {

		if (currentUrl == null || (currentUrl != null && currentUrl.length() < 2)) {
			return false;
		}

		for (String customRootCategoryPath : mCustomCategoryPath) {
			// A plain substring test, so a path like /men/ matches anywhere in the URL, including
			// inside the query string.
			if (currentUrl.contains(customRootCategoryPath)) {
				return true;
			}
		}
		return false;
	}
}
