package com.melsatro.oshopping;

import static com.cj.baseframeworks.constants.URLConstants.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.CookieManager;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the web views rest on: the app's URLs, the lat/lng on loaded pages and cookie values. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CJOGLog._DEBUG_MODE = true;
        BaseApplication.setServerMode(mContext, SERVER_MODE_REAL);
    }

    @Test
    public void urlIdsAndServerModes() {
        Object[][] web = {{WEB_URL_KEY_MAIN, WEB_URL_MAIN}, {WEB_URL_KEY_MAIN_CMS, WEB_URL_MAIN_CMS},
                {WEB_URL_KEY_LOGIN, WEB_URL_LOGIN}, {WEB_URL_KEY_LOGOUT, WEB_URL_LOGOUT}, {WEB_URL_KEY_CART, WEB_URL_CART},
                {WEB_URL_KEY_ORDERS, WEB_URL_ORDERS}, {WEB_URL_KEY_MYZONE, WEB_URL_MYZONE},
                {WEB_URL_KEY_CUSTOMER_CENTER, WEB_URL_CUSTOMER_CENTER}, {WEB_URL_KEY_SEARCH, WEB_URL_SEARCH},
                {WEB_URL_KEY_ORDER_TRACKING, WEB_URL_ORDER_TRACKING}, {WEB_URL_KEY_GOOGLE_LOGIN, WEB_URL_GOOGLE_LOGIN},
                {WEB_URL_KEY_WISH, WEB_URL_WISH}, {WEB_URL_KEY_CATEGORIES, WEB_URL_CATEGORIES},
                {WEB_URL_KEY_NOTI, WEB_URL_NOTI}, {WEB_URL_KEY_SETTING, WEB_URL_SETTING}, {WEB_URL_KEY_CREATE_ACCOUNT, null}};
        Object[][] api = {{API_KEY_APP_INFO, API_APP_INFO}, {API_KEY_MENU_LIST, API_MENU_LIST}, {API_KEY_CART_COUNT, API_CART_COUNT},
                {API_KEY_REGISTER_DEVICE_TOKEN, API_REGISTER_DEVICE_TOKEN}, {API_KEY_PUSH_INFO, API_PUSH_INFO},
                {API_KEY_PUSH_SET, API_PUSH_SET}, {API_KEY_ACCOUNT_LINKAGE, API_ACCOUNT_LINKAGE}, {API_KEY_PUSH_READ, API_PUSH_READ},
                {API_KEY_SUGGEST_SEARCH_INFO, API_SUGGEST_SEARCH_INFO}, {API_KEY_GUIDE_SEARCH_INFO, API_GUIDE_SEARCH_INFO},
                {API_KEY_DEVICE_LOGIN, API_DEVICE_LOGIN}, {API_KEY_CHALLENGE_GENERATE, API_CHALLENGE_GENERATE},
                {API_KEY_DEVICE_BIND, API_DEVICE_BIND}, {API_KEY_IMAGE_UPLOAD, null}, {API_KEY_POINT, null}};
        // mode -> {http host, cookie domain}; an unknown mode is the real server, as is any mode outside debug.
        Object[][] modes = {{1, DOMAIN_REAL, COOKIE_DOMAIN_REAL}, {2, DOMAIN_STAGING, COOKIE_DOMAIN_STAGING},
                {3, DOMAIN_DEV, COOKIE_DOMAIN_DEV}, {7, DOMAIN_REAL, COOKIE_DOMAIN_REAL}};
        for (Object[] mode : modes) {
            BaseApplication.setServerMode(mContext, (Integer) mode[0]);
            String host = HTTPS + mode[1];
            assertEquals(HTTP + mode[1], URLManager.getHost(mContext));
            assertEquals(mode[2], URLManager.getCookieDomain(mContext));
            for (Object[] id : web) {
                assertEquals(id[1] == null ? "" : host + id[1], URLManager.getWebUrl(mContext, (Integer) id[0]));
            }
            for (Object[] id : api) {
                assertEquals(id[1] == null ? "" : host + id[1], URLManager.getAPIUrl(mContext, (Integer) id[0]));
            }
        }
        BaseApplication.setServerMode(mContext, SERVER_MODE_DEV);
        CJOGLog._DEBUG_MODE = false;
        assertEquals(HTTPS + DOMAIN_REAL + "/wishlist", URLManager.getWebUrl(mContext, WEB_URL_KEY_WISH));
    }

    @Test
    public void loadUrlAddsLocation() {
        CJOGWebView web = new CJOGWebView(mContext);
        String[][] cases = {
                {"https://a.example/p", "https://a.example/p?lat=13.75&lng=100.5"},
                {"http://a.example/p?x=1", "http://a.example/p?x=1&lat=13.75&lng=100.5"},
                {"http://a.example/p?lat=1", "http://a.example/p?lat=1"},
                {"http://a.example/p?lng=1", "http://a.example/p?lng=1"},
                {"javascript:history.go(0);", "javascript:history.go(0);"}};
        web.loadUrl("https://a.example/p");
        assertEquals("no location stored yet", "https://a.example/p", shadowOf(web).getLastLoadedUrl());
        MallSharedPreference.setLocations(mContext, 13.75, 100.5);
        for (String[] c : cases) {
            web.loadUrl(c[0]);
            assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void cookieValues() {
        CookieManager cookies = CookieManager.getInstance();
        assertEquals(" ", BaseApplication.getCookiesValuse("isCustomerLogin"));
        cookies.setCookie(URLManager.getHost(mContext), "cart=3");
        cookies.setCookie(URLManager.getHost(mContext), "isCustomerLogin=1");
        cookies.setCookie("http://other.example", "token=9");
        assertEquals("3", BaseApplication.getCookiesValuse("cart"));
        assertEquals("1", BaseApplication.getCookiesValuse("isCustomerLogin"));
        assertEquals("the first name starting so", "1", BaseApplication.getCookiesValuse("isCustomer"));
        assertEquals(" ", BaseApplication.getCookiesValuse("token"));
        assertEquals(" ", BaseApplication.getCookiesValuse("missing"));
    }
}
