/*
 * Holds the hosts, paths and protocol names the app uses with its web shop. setRemoteConfig
 * overwrites the scheme fields and the real-server domain fields from Firebase Remote Config, or
 * puts back their built-in values when given null; the staging and dev domains are never changed
 * by it. Paths start with "/" and carry no host. Each WEB_URL_ and API_ path has an integer key
 * with the same suffix. Nested classes group the parameter names, the method names used by web
 * pages, and the user agent fragments.
 */
package com.cj.baseframeworks.constants;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class URLConstants {


    /**
     * Call this before the fields are read, because a value read earlier is not updated. With a
     * config object, each field takes whatever Remote Config returns for its key (for example
     * "scheme_https" for HTTPS), so the built-in value is not kept when a key is absent.
     */
    public static void setRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig)
    {
        if (firebaseRemoteConfig == null)
        {
            // These match the field initialisers below, so passing null resets the fields to their
            // start values.
            HTTP = "http://";
            HTTPS = "https://";

            DOMAIN_REAL = "www.shop.example";
            COOKIE_DOMAIN_REAL = ".shop.example";
        }
        else
        {
            HTTP = firebaseRemoteConfig.getString("scheme_http");
            HTTPS = firebaseRemoteConfig.getString("scheme_https");

            DOMAIN_REAL = firebaseRemoteConfig.getString("domain_real");
            COOKIE_DOMAIN_REAL = firebaseRemoteConfig.getString("cookie_real");
        }
    }


    public static final int SERVER_MODE_REAL = 1;
    public static final int SERVER_MODE_STAGING = 2;
    public static final int SERVER_MODE_DEV = 3;


    /**
     * These are not final so setRemoteConfig can replace them. The schemes include "://", so a
     * full URL is scheme + domain + path, for example HTTPS + DOMAIN_REAL + WEB_URL_CART.
     */
    public static String HTTP = "http://";
    public static String HTTPS = "https://";

    public static String DOMAIN_REAL = "www.shop.example";
    /**
     * setRemoteConfig touches only the REAL domain fields; the STAGING and DEV fields keep these
     * values.
     */
    public static String DOMAIN_STAGING ="staging.market.example";
    public static String DOMAIN_DEV = "dev.market.example";

    /**
     * The leading dot is the cookie domain form that also covers subdomains of that host.
     */
    public static String COOKIE_DOMAIN_REAL = ".shop.example";
    public static String COOKIE_DOMAIN_STAGING = ".market.example";
    public static String COOKIE_DOMAIN_DEV = ".devstore.example";



    public static final String WEB_URL_MAIN = "/";
    public static final String WEB_URL_MAIN_CMS = "/cms/index";
    public static final String WEB_URL_LOGIN = "/customer/account/login";
    public static final String WEB_URL_LOGOUT = "/gapp/index/logout";
    public static final String WEB_URL_CART = "/checkout/cart";
    public static final String WEB_URL_ORDERS = "/sales/order/history";
    public static final String WEB_URL_MYZONE = "/customer/account";
    public static final String WEB_URL_CUSTOMER_CENTER = "/faq";
    /**
     * This ends with "q=", so the search term goes straight after it and must be URL-encoded
     * first.
     */
    public static final String WEB_URL_SEARCH = "/catalogsearch/result?q=";
    public static final String WEB_URL_GOOGLE_LOGIN = "/socialconnect/google/connect";
    public static final String WEB_URL_ORDER_TRACKING = "/sales/order/view/order_id/2"; //order id here
    public static final String WEB_URL_WISH = "/wishlist";
    public static final String WEB_URL_NOTI = "/extcustomer/index/notificationview";
    public static final String WEB_URL_CATEGORIES = "/categorias.html";
    public static final String WEB_URL_SETTING = "/extcustomer/index/setting";




    /**
     * Page keys run from 1000 to 1015 and do not overlap the 1101–1115 API keys below, so one
     * number names either a page or an API call.
     */
    public static final int WEB_URL_KEY_MAIN = 1000;
    public static final int WEB_URL_KEY_MAIN_CMS = 1001;
    public static final int WEB_URL_KEY_LOGIN = 1002;
    public static final int WEB_URL_KEY_LOGOUT = 1003;
    public static final int WEB_URL_KEY_CREATE_ACCOUNT = 1004;
    public static final int WEB_URL_KEY_CART = 1005;
    public static final int WEB_URL_KEY_ORDERS = 1006;
    public static final int WEB_URL_KEY_MYZONE = 1007;
    public static final int WEB_URL_KEY_CUSTOMER_CENTER = 1008;
    public static final int WEB_URL_KEY_SEARCH = 1009;
    public static final int WEB_URL_KEY_ORDER_TRACKING = 1010;
    public static final int WEB_URL_KEY_GOOGLE_LOGIN = 1011;
    public static final int WEB_URL_KEY_WISH = 1012;
    public static final int WEB_URL_KEY_CATEGORIES = 1013;
    public static final int WEB_URL_KEY_NOTI = 1014;
    public static final int WEB_URL_KEY_SETTING = 1015;





    /**
     * URLs with this scheme are calls from a web page into the app, not pages to load. URI schemes
     * are case-insensitive by standard, so such a URL may arrive with this scheme in a different
     * case.
     */
    public static final String WEB_INTERFACE_SCHEME = "CJOGApp://";
    /**
     * Some field names differ from their values: for example, APPDATA is "info". Use the constant
     * values, not the field names, as the keys.
     */
    public static class WEB_INTERFACE_KEY {
        public static final String METHOD = "method";
        public static final String APPDATA = "info";
        public static final String CALL_BACK = "callback";
        public static final String URL = "url";
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String EMAIL = "email";
        public static final String COUNT = "count";
        public static final String POINT = "point";
        public static final String STATE = "state";
    }

    public static class WEB_INTERFACE_METHOD {
        public static final String LOGIN = "loginSuccess";
        public static final String LOGOUT = "logout";
        public static final String EVENT_LAYOUT = "eventLayer";
        public static final String EVENT_POPUP_LAYOUT = "eventPopupLayer";
        public static final String EXTERNAL_OPEN = "externalOpen";
        public static final String HEADER_TITLE = "headerTitle";
        public static final String LIST_SELECTED = "listSelected";
        public static final String IMAGE_UPLOAD = "reviewImageUpload";
        public static final String LOADING_BAR = "loadingBar";
        public static final String CART_COUNT = "cartCount";
        public static final String NOTI_COUNT = "notiCount";
        public static final String POINT_AMOUNT = "pointAmount";
        public static final String DETAIL_PAGE = "detailPage";

    }

    /**
     * Each name here is the matching WEB_INTERFACE_METHOD name with a capital first letter, for
     * example "loginSuccess" and "LoginSuccess". Keep the two classes in step when adding a
     * method.
     */
    public static class WEB_INTERFACE_HOST {
        public static final String LOGIN = "LoginSuccess";
        public static final String LOGOUT = "Logout";
        public static final String EVENT_LAYOUT = "EventLayer";
        public static final String EVENT_POPUP_LAYOUT = "EventPopupLayer";
        public static final String EXTERNAL_OPEN = "ExternalOpen";
        public static final String HEADER_TITLE = "HeaderTitle";
        public static final String LIST_SELECTED = "ListSelected";
        public static final String IMAGE_UPLOAD = "ReviewImageUpload";
        public static final String LOADING_BAR = "LoadingBar";
        public static final String CART_COUNT = "CartCount";
        public static final String NOTI_COUNT = "NotiCount";
        public static final String POINT_AMOUNT = "PointAmount";
        public static final String DETAIL_PAGE = "DetailPage";

    }


    /**
     * Each fragment begins with "; " so they can be chained after an existing agent string, for
     * example agent + UDID + id + TYPE + VERSION + v.
     */
    public static class USER_AGENT {
        public static final String UDID = "; udid=";
        public static final String TYPE = "; isApp=a";
        public static final String VERSION = "; version=";
    }


    /**
     * Paths that end in "?" expect their query string appended directly; the paths without "?"
     * take no query separator here.
     */
    public static final String API_DEVICE_BIND = "/mobileapp/login/createShortLogin?";
    public static final String API_IMAGE_UPLOAD = "/gapp/index/reviewImageUpload";
    public static final String API_DEVICE_LOGIN = "/mobileapp/login/shortLogin?";
    public static final String API_CHALLENGE_GENERATE = "/mobileapp/login/getShortLoginInfo?";
    public static final String API_ACCOUNT_LINKAGE = "/mobileapp/devices/user?";
    public static final String API_PUSH_INFO = "/mobileapp/devices/view?";
    public static final String API_PUSH_READ = "/mobileapp/devices/updateRead?";
    public static final String API_PUSH_SET = "/mobileapp/devices/alert?";
    public static final String API_REGISTER_DEVICE_TOKEN = "/mobileapp/devices/set?";
    public static final String API_APP_INFO = "/appinfo/info.json";
    public static final String API_MENU_LIST = "/gapp/category";
    public static final String API_GUIDE_SEARCH_INFO = "/gapp/search";
    public static final String API_SUGGEST_SEARCH_INFO = "/autocomplete.php";
    public static final String API_CART_COUNT = "/gapp/cart";
    public static final String API_POINT = "/gapp/getPoint";





    /**
     * The API keys are 15 distinct values covering 1101 to 1115, one per API_ path, but they are
     * not in the order the paths are listed.
     */
    public static final int API_KEY_DEVICE_BIND = 1115;
    public static final int API_KEY_IMAGE_UPLOAD = 1109;
    public static final int API_KEY_DEVICE_LOGIN = 1113;
    public static final int API_KEY_CHALLENGE_GENERATE = 1114;
    public static final int API_KEY_ACCOUNT_LINKAGE = 1107;
    public static final int API_KEY_PUSH_INFO = 1105;
    public static final int API_KEY_PUSH_READ = 1112;
    public static final int API_KEY_PUSH_SET = 1106;
    public static final int API_KEY_REGISTER_DEVICE_TOKEN = 1104;
    public static final int API_KEY_APP_INFO = 1101;
    public static final int API_KEY_MENU_LIST = 1102;
    public static final int API_KEY_GUIDE_SEARCH_INFO = 1111;
    public static final int API_KEY_SUGGEST_SEARCH_INFO = 1110;
    public static final int API_KEY_CART_COUNT = 1103;
    public static final int API_KEY_POINT = 1108;



    /**
     * These are request parameter names for the API_ calls. Several values differ from their field
     * names, for example PUSH_PID is "id" and C_ID is "cid".
     */
    public static class API_PARAMS {


        public static final String PUSH_PID = "id";
        public static final String DEVICE_ID = "deviceid";
        public static final String IS_ALERT = "alert";
        public static final String DEVICE_NAME = "devicename";
        public static final String DEVICE_TOKEN = "devicetoken";
        public static final String OS_TYPE = "os";
        public static final String OS_VERSION = "osversion";
        public static final String PACKAGE_NAME = "package";
        public static final String PACKAGE_VERSION = "packageversion";
        public static final String C_ID = "cid";
        public static final String MAX = "max";
        public static final String FIRST_NAME="firstName";
        public static final String LAST_NAME="lastName";
        public static final String TEL_NUM="telNo";



    }


}
