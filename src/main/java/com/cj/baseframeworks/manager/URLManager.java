package com.cj.baseframeworks.manager;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.constants.URLConstants;

import java.util.ArrayList;

public class URLManager {
	private static final String TAG = URLManager.class.getSimpleName();

	static String mRootCategoryPath;
	static String mRootCategoryKey;
	static ArrayList<String> mCustomCategoryPath = new ArrayList<String>();

	/**
	 * Secure selects the HTTPS prefix. Any server mode other than 1, 2 or 3 falls back to the real
	 * domain, the same as mode 1.
	 */
	public static String getHost(Context context, boolean secure) {
		String host = "";

		// server mode: 1 = real, 2 = staging, 3 = dev
		int serverMode = BaseApplication.getServerMode(context);
		if (secure) { // https
			if (serverMode == 1) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_REAL;
			} else if (serverMode == 2) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_STAGING;
			} else if (serverMode == 3) {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_DEV;
			} else {
				host = URLConstants.HTTPS + URLConstants.DOMAIN_REAL;
			}
		} else { // http
			if (serverMode == 1) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_REAL;
			} else if (serverMode == 2) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_STAGING;
			} else if (serverMode == 3) {
				host = URLConstants.HTTP + URLConstants.DOMAIN_DEV;
			} else {
				host = URLConstants.HTTP + URLConstants.DOMAIN_REAL;
			}
		}

		return host;
	}

	/**
	 * Defaults to the non-secure HTTP scheme.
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

		// Uses the same mode mapping as getHost, with unknown modes falling back to the real
		// cookie domain.
		int serverMode = BaseApplication.getServerMode(context);
		if (serverMode == 1) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_REAL;
		} else if (serverMode == 2) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_STAGING;
		} else if (serverMode == 3) {
			cookieDomain = URLConstants.COOKIE_DOMAIN_DEV;
		} else {
			cookieDomain = URLConstants.COOKIE_DOMAIN_REAL;
		}

		return cookieDomain;
	}

	/**
	 * Every API URL uses the HTTPS host. An unknown id returns an empty string, not the bare host.
	 * Paths ending in "?" expect the caller to append query parameters directly.
	 */
	public static String getAPIUrl(Context context, int id) {
		String host = getHost(context, true);

		switch (id) {
		case 1101:
			host = host + "/appinfo/info.json";
			break;
		case 1102:
			host = host + "/gapp/category";
			break;
		case 1103:
			host = host + "/gapp/cart";
			break;
		case 1104:
			host = host + "/mobileapp/devices/set?";
			break;
		case 1105:
			host = host + "/mobileapp/devices/view?";
			break;
		case 1106:
			host = host + "/mobileapp/devices/alert?";
			break;
		case 1107:
			host = host + "/mobileapp/devices/user?";
			break;
		case 1109:
			host = host + "/gapp/index/reviewImageUpload";
			break;
		case 1112:
			host = host + "/mobileapp/devices/updateRead?";
			break;
		case 1110:
			host = host + "/autocomplete.php";
			break;
		case 1111:
			host = host + "/gapp/search";
			break;
		case 1113:
			host = host + "/mobileapp/login/shortLogin?";
			break;
		case 1114:
			host = host + "/mobileapp/login/getShortLoginInfo?";
			break;
		case 1115:
			host = host + "/mobileapp/login/createShortLogin?";
			break;
		default:
			host = "";
			break;
		}

		return host;
	}

	/**
	 * Every web URL uses the HTTPS host, and an unknown id returns an empty string. Id 1000 ends
	 * with "/", which WebUtil.isMainPage compares against, and 1009 ends with "?q=" so the search
	 * term is appended as is.
	 */
	public static String getWebUrl(Context context, int id) {
		String host = "";
		switch (id) {
		case 1000:
			host = getHost(context, true) + "/";
			break;
		case 1001:
			host = getHost(context, true) + "/cms/index";
			break;
		case 1002:
			host = getHost(context, true) + "/customer/account/login";
			break;
		case 1003:
			host = getHost(context, true) + "/gapp/index/logout";
			break;
		case 1005:
			host = getHost(context, true) + "/checkout/cart";
			break;
		case 1006:
			host = getHost(context, true) + "/sales/order/history";
			break;
		case 1007:
			host = getHost(context, true) + "/customer/account";
			break;
		case 1008:
			host = getHost(context, true) + "/faq";
			break;
		case 1009:
			host = getHost(context, true) + "/catalogsearch/result?q=";
			break;
		case 1010:
			host = getHost(context, true) + "/sales/order/view/order_id/2";
			break;
		case 1011:
			host = getHost(context, true) + "/socialconnect/google/connect";
			break;
		case 1012:
			host = getHost(context, true) + "/wishlist";
			break;
		case 1013:
			host = getHost(context, true) + "/categorias.html";
			break;
		case 1014:
			host = getHost(context, true) + "/extcustomer/index/notificationview";
			break;
		case 1015:
			host = getHost(context, true) + "/extcustomer/index/setting";
			break;

		default:
			host = "";
			break;
		}

		return host;
	}

	public static void setupRootCategory(String rootUrl) {

		if (rootUrl == null || (rootUrl != null && rootUrl.length() < 2)) {
			mRootCategoryKey = null;
			mRootCategoryPath = null;
			return;
		}
		Uri uri = Uri.parse(rootUrl);
		mRootCategoryKey = uri.getLastPathSegment().replace(".html", "");
		mRootCategoryPath = "/" + mRootCategoryKey + "/";
	}

	public static String rootCategoryKey() {
		if (mRootCategoryKey == null) {
			// The default is stored, so it stays until setupRootCategory runs again.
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

	/**
	 * Null or one-character input is ignored. Each call appends, duplicates are kept, and nothing
	 * here removes entries.
	 */
	public static void setupCustomCategory(String customRootUrl) {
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
			if (currentUrl.contains(customRootCategoryPath)) {
				return true;
			}
		}
		return false;
	}
}
