/*
 * Robolectric tests pin down how page and API URLs are built for each server mode, how CJOGWebView
 * appends the stored location to the URLs it loads, and how cookies are read, added and replaced.
 * The server mode and the static debug flag outlive a single test, so tests that change them rely
 * on tearDown to put them back. The cookie tests share the process-wide CookieManager. Loaded URLs
 * and sent broadcasts are read back through Robolectric shadows.
 */
package com.melsatro.oshopping;

import static com.cj.baseframeworks.constants.URLConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
        // urlIdsAndServerModes ends with debug off and the dev mode set. Restoring both lets later
        // tests see the real server.
        CJOGLog._DEBUG_MODE = true;
        BaseApplication.setServerMode(mContext, SERVER_MODE_REAL);
    }

    @Test
    public void urlIdsAndServerModes() {
        // Ids from 1000 and from 1101; "" where an id names no page.
        String[] web = {"/", "/cms/index", "/customer/account/login", "/gapp/index/logout", "", "/checkout/cart",
                "/sales/order/history", "/customer/account", "/faq", "/catalogsearch/result?q=", "/sales/order/view/order_id/2",
                "/socialconnect/google/connect", "/wishlist", "/categorias.html", "/extcustomer/index/notificationview",
                "/extcustomer/index/setting", ""};
        // Paired by index with web: api[i] is checked against id 1100 + i. In mode 2, index 5
        // expects HTTPS + DOMAIN_STAGING + "/mobileapp/devices/view?" for id 1105, and
        // "/checkout/cart" for web id 1005.
        String[] api = {"", "/appinfo/info.json", "/gapp/category", "/gapp/cart", "/mobileapp/devices/set?",
                "/mobileapp/devices/view?", "/mobileapp/devices/alert?", "/mobileapp/devices/user?", "", "/gapp/index/reviewImageUpload", "/autocomplete.php",
                "/gapp/search", "/mobileapp/devices/updateRead?", "/mobileapp/login/shortLogin?",
                "/mobileapp/login/getShortLoginInfo?", "/mobileapp/login/createShortLogin?", ""};
        // mode, its domain and cookie domain; an unknown mode is the real server.
        Object[][] modes = {{1, DOMAIN_REAL, COOKIE_DOMAIN_REAL}, {2, DOMAIN_STAGING, COOKIE_DOMAIN_STAGING},
                {3, DOMAIN_DEV, COOKIE_DOMAIN_DEV}, {7, DOMAIN_REAL, COOKIE_DOMAIN_REAL}};
        for (Object[] mode : modes) {
            BaseApplication.setServerMode(mContext, (Integer) mode[0]);
            // The host uses HTTP, while every page and API URL below uses HTTPS on the same
            // domain.
            assertEquals(HTTP + mode[1], URLManager.getHost(mContext));
            assertEquals(mode[2], URLManager.getCookieDomain(mContext));
            for (int i = 0; i < web.length; i++) {
                // An empty path expects "" itself, not the bare domain.
                assertEquals(web[i].isEmpty() ? "" : HTTPS + mode[1] + web[i], URLManager.getWebUrl(mContext, 1000 + i));
                assertEquals(api[i].isEmpty() ? "" : HTTPS + mode[1] + api[i], URLManager.getAPIUrl(mContext, 1100 + i));
            }
        }
        // Outside debug mode the real server is used, whatever mode is set.
        BaseApplication.setServerMode(mContext, SERVER_MODE_DEV);
        CJOGLog._DEBUG_MODE = false;
        assertEquals(HTTPS + DOMAIN_REAL + "/wishlist", URLManager.getWebUrl(mContext, WEB_URL_KEY_WISH));
    }

    @Test
    public void loadUrlAddsLocation() {
        CJOGWebView web = new CJOGWebView(mContext);
        // Each pair is the URL passed in and the URL the shadow records. A bare URL gets
        // "?lat=13.75&lng=100.5", and a URL that already has a query gets "&lat=13.75&lng=100.5".
        // A URL that already carries lat or lng, or a javascript: URL, is loaded as given.
        String[][] cases = {
                {"https://a.example/p", "https://a.example/p?lat=13.75&lng=100.5"},
                {"http://a.example/p?x=1", "http://a.example/p?x=1&lat=13.75&lng=100.5"},
                {"http://a.example/p?lat=1", "http://a.example/p?lat=1"},
                {"http://a.example/p?lng=1", "http://a.example/p?lng=1"},
                {"javascript:history.go(0);", "javascript:history.go(0);"}};
        web.loadUrl("https://a.example/p");
        assertEquals("no location stored yet", "https://a.example/p", shadowOf(web).getLastLoadedUrl());
        // The same view picks these values up on its next loadUrl, so the stored location is read
        // when a URL is loaded, not when the view is built.
        MallSharedPreference.setLocations(mContext, 13.75, 100.5);
        for (String[] c : cases) {
            web.loadUrl(c[0]);
            assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void cookieValues() {
        CookieManager cookies = CookieManager.getInstance();
        // A name with no cookie gives a single space, which keeps it apart from a cookie with an
        // empty value such as "empty=".
        assertEquals(" ", BaseApplication.getCookiesValuse("isCustomerLogin"));
        cookies.setCookie(URLManager.getHost(mContext), "cart=3");
        cookies.setCookie(URLManager.getHost(mContext), "isCustomerLogin=1");
        // This cookie is set on another host, so the lookup for the app's host does not find
        // token.
        cookies.setCookie("http://other.example", "token=9");
        cookies.setCookie(URLManager.getHost(mContext), "empty=");
        assertEquals("", BaseApplication.getCookiesValuse("empty"));
        assertEquals("3", BaseApplication.getCookiesValuse("cart"));
        assertEquals("1", BaseApplication.getCookiesValuse("isCustomerLogin"));
        // "isCustomer" has no cookie of its own, but it is a prefix of isCustomerLogin, so that
        // cookie's "1" is returned.
        assertEquals("the first name starting so", "1", BaseApplication.getCookiesValuse("isCustomer"));
        assertEquals(" ", BaseApplication.getCookiesValuse("token"));
        assertEquals(" ", BaseApplication.getCookiesValuse("missing"));
    }

    /** A cookie is added for the shop's cookie domain, and set to a new value; the badge reset broadcasts only a change. */
    @Test
    public void addedCookieAndBadgeReset() {
        BaseApplication.addCookie(mContext, "customer", "1001");
        assertEquals("customer=1001", CookieManager.getInstance().getCookie(URLManager.getCookieDomain(mContext)));
        BaseApplication.addCookie(mContext, "cart", "3");
        BaseApplication.setCookie(mContext, "customer", "1002");
        // Queued main-thread work is run before the cookies are read, so setCookie's new customer
        // value is in place.
        shadowOf(Looper.getMainLooper()).idle();
        // customer keeps its place ahead of cart, so the existing cookie was changed rather than a
        // second one added.
        assertEquals("customer=1002; cart=3", CookieManager.getInstance().getCookie(URLManager.getCookieDomain(mContext)));

        BaseApplication.setApplicationBadgeCount(4);
        // The first reset takes the badge from 4 to 0 and broadcasts. The second reset finds 0
        // already and sends nothing, so exactly one reset broadcast is counted below.
        BaseApplication.badgeReset();
        BaseApplication.badgeReset();
        int resets = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                assertEquals(0, sent.getIntExtra("badge_count", -1));
                resets++;
            }
        }
        assertEquals(1, resets);
    }
}
