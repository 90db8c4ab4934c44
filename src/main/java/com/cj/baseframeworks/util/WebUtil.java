/*
 * Web helpers. One builds the WebView user agent by appending the app type, the stored UDID and
 * the app version to a base agent. The other decides whether a URL is the shop's main page.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.manager.URLManager;

public class WebUtil {

	/********************************************************
	 * 웹 동작시에 user agent에 값을 세팅하는 함수 (app/udid/version)
	 * 
	 * @param context
	 * @param useragent
	 * @return
	 *********************************************************/
	public static String getWebUserAgent(final Context context, final String useragent) {
		StringBuffer sbAgent = new StringBuffer(useragent);
		sbAgent.append(URLConstants.USER_AGENT.TYPE);
		sbAgent.append(URLConstants.USER_AGENT.UDID + MallSharedPreference.getUDID(context));
		sbAgent.append(URLConstants.USER_AGENT.VERSION + SystemUtil.getAppVersion(context));
		sbAgent.append("; callType=script");
		return sbAgent.toString();
	}

	/**
	 * 메인 페이지 여부값을 가져오기 위한 유틸
	 */
	public static boolean isMainPage(Context context, String url) {

		// Strips the query text so parameters do not affect the match. The leftover ? remains, and
		// the two-character allowance below tolerates it.
		Uri uri = Uri.parse(url);
		String queryString = uri.getQuery();
		if (queryString != null) {
			url = url.replace(queryString, "");
		}
		String urlMain = URLManager.getWebUrl(context, URLConstants.WEB_URL_KEY_MAIN);
		String urlMainCms = URLManager.getWebUrl(context, URLConstants.WEB_URL_KEY_MAIN_CMS);

		// A URL counts as the main page if it is under main/index, equals main, shares a prefix
		// with main within two extra characters, or starts with the CMS main URL. Example: main
		// followed by /? is accepted, while main followed by /cart is not.
		if ((url.startsWith(urlMain + "/index")) || (urlMain.equals(url))
				|| (url.startsWith(urlMain) || urlMain.startsWith(url)) && url.length() <= (urlMain.length() + 2)
				|| url.startsWith(urlMainCms)) {
			return true;
		} else {
			return false;
		}

	}

}
