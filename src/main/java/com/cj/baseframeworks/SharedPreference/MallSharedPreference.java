/*
 * Wraps SharedPreference in static typed getters and setters. Each pair reads and writes the same
 * key constant and supplies a fixed default when nothing is stored. Counts, the optional update
 * version and the coordinates are kept as strings, server mode and points as ints, and flags as
 * booleans. The recent keyword list is the only compound value: it is joined into one string with
 * a separator on write and split back into a list on read.
 */
package com.cj.baseframeworks.SharedPreference;

import android.content.Context;

import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.log.CJOGLog;

import java.util.ArrayList;

public class MallSharedPreference {
    /**
     * These strings are the stored key names. Renaming one leaves values saved under the old name
     * unreachable through these methods.
     */
    public static final String PREF_VALUE_UDID = "mall_udid";
    public static final String PREF_VALUE_CATEGORY_DATA = "mall_category_data";
    public static final String PREF_VALUE_GUIDE_SEARCH_DATA = "mall_guide_search";
    public static final String PREF_VALUE_CART_COUNT = "mall_cart_count";
    public static final String PREF_VALUE_NOTI_COUNT = "mall_noti_count";
    public static final String PREF_VALUE_APP_VERSION_DATA = "mall_app_version_data";
    public static final String PREF_VALUE_IS_LOGIN = "mall_is_login";
    public static final String PREF_VALUE_USER_INFO = "mall_user_info";
    public static final String PREF_VALUE_GCM_TOKEN = "mall_gcm_token";
    public static final String PREF_VALUE_SEND_GCM_TOKEN_SUCCESS = "mall_send_gcm_token_success";
    public static final String PREF_VALUE_RECEIVE_NOTIFICATION = "mall_receive_notification";
    public static final String PREF_VALUE_AUTO_LOGIN = "mall_auto_login";
    public static final String PREF_VALUE_APP_CID = "mall_app_cid";
    public static final String PREF_VALUE_MAIN_DATA = "mall_main_data";
    public static final String PREF_VALUE_SERVER_MODE = "mall_server_mode";
    public static final String PREF_VALUE_POINT = "mall_point";
    public static final String PREF_VALUE_RECENTALY_KEYWORD = "mall_recentaly_keyword";
    public static final String PREF_VALUE_OPTIONAL_UPDATE_VERSION = "mall_optional_update_version";
    public static final String PREF_VALUE_LOCALE = "mall_locale";
    public static final String PREF_VALUE_USER_VERIFICATION = "user_new_verification_status";
    public static final String PREF_VALUE_EASY_LOGIN_TRY = "easy_login_try";
    public static final String PREF_VALUE_EASY_LOGIN_STATUS = "easy_login_status";
    public static final String PREF_VALUE_PHONE_NUMBER = "phone_number";
    public static final String PREF_VALUE_FIREBASE_VERIFICATION_ID = "firebase_verification_id";
    public static final String PREF_VALUE_QR_GUIDE_ENABLE = "qr_guide_enable";
    public static final String PREF_VALUE_LOCATION_LAT = "location_lat";
    public static final String PREF_VALUE_LOCATION_LNG = "location_lng";

    /**
     * Returns "" when nothing is stored, and BaseApplication.checkUDID takes that as the cue to
     * obtain and save a new identifier.
     */
    public static String getUDID(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_UDID, "");
    }

    public static void setUDID(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_UDID, value);
    }

    /**
     * Returns "" until setCategoryData has stored something; the stored text is returned unparsed.
     */
    public static String getCategoryData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_CATEGORY_DATA, "");
    }

    public static void setCategoryData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_CATEGORY_DATA, value);
    }

    public static String getGuideSearchData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_GUIDE_SEARCH_DATA, "");
    }

    public static void setGuideSearchData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_GUIDE_SEARCH_DATA, value);
    }

    /**
     * Kept as a string with default "0", so callers parse it themselves. An unset count reads as
     * "0", not "".
     */
    public static String getCartCount(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_CART_COUNT, "0");
    }

    public static void setCartCount(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_CART_COUNT, value);
    }

    /**
     * Uses the same string form and "0" default as the cart count.
     */
    public static String getNotiCount(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_NOTI_COUNT, "0");
    }

    public static void setNotiCount(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_NOTI_COUNT, value);
    }

    public static String getAppVersionData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_APP_VERSION_DATA, "");
    }

    public static void setAppVersionData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_APP_VERSION_DATA, value);
    }

    /**
     * Reads as false until setIsLogin(true) has been stored.
     */
    public static boolean getIsLogin(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_IS_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_IS_LOGIN, value);
    }

    public static String getUserInfo(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_USER_INFO, "");
    }

    public static void setUserInfo(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_USER_INFO, value);
    }

    /**
     * Returns "" when no token has been saved.
     */
    public static String getGCMToken(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_GCM_TOKEN, "");
    }

    public static void setGCMToken(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_GCM_TOKEN, value);
    }

    /**
     * Reads as false until a successful send is recorded with setSendGCMTokenSuccess(true).
     */
    public static boolean getSendGCMTokenSuccess(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, false);
    }

    public static void setSendGCMTokenSuccess(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, value);
    }

    /**
     * Defaults to true, so notifications read as enabled until false is stored.
     */
    public static boolean getReceiveNotification(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_RECEIVE_NOTIFICATION, true);
    }

    public static void setReceiveNotification(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_RECEIVE_NOTIFICATION, value);
    }

    /**
     * Also defaults to true when it was never set.
     */
    public static boolean getAutoLogin(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_AUTO_LOGIN, value);
    }

    /**
     * Returns "" until setAppCid has run.
     */
    public static String getAppCid(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_APP_CID, "");
    }

    public static void setAppCid(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_APP_CID, value);
    }

    /**
     * An unset value reads as "1.0.0", not "", so a comparison always has a version string to work
     * with.
     */
    public static String getOptionalUpdateVersion(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, "1.0.0");
    }

    public static void setOptionalUpdateVersion(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, value);
    }

    /**
     * Returns "" when no main data has been cached.
     */
    public static String getMainData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_MAIN_DATA, "");
    }

    public static void setMainData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_MAIN_DATA, value);
    }

    public static int getServerMode(Context context) {
        // Defaults to SERVER_MODE_REAL, the value BaseApplication.getServerMode returns outside debug mode.
        return SharedPreference.getIntValue(context, PREF_VALUE_SERVER_MODE, URLConstants.SERVER_MODE_REAL);
    }

    public static void setServerMode(Context context, int value) {
        SharedPreference.setIntValue(context, PREF_VALUE_SERVER_MODE, value);
    }

    /**
     * Unset points read as 0.
     */
    public static int getPoint(Context context) {
        return SharedPreference.getIntValue(context, PREF_VALUE_POINT, 0);
    }

    public static void setPoint(Context context, int value) {
        SharedPreference.setIntValue(context, PREF_VALUE_POINT, value);
    }

    /**
     * Builds a new list on each call. An unset or empty value gives an empty list, never null.
     */
    public static ArrayList<String> getRecentalyKeyword(Context context) {
        ArrayList<String> keywords = new ArrayList<String>();

        String stringData = SharedPreference.getStringValue(context, PREF_VALUE_RECENTALY_KEYWORD, "");

        if(stringData.length() > 0) {
            // The separator is escaped because $, ^ and | are regex metacharacters, so "a:#$^|b"
            // splits into "a" and "b". String.split also drops trailing empty strings.
            String[] recentSearchKeyword = stringData.split(":#\\$\\^\\|");

            for(String keyword : recentSearchKeyword) {
                CJOGLog.d(">>>>>>>>>DDDD : " + keyword);
                keywords.add(keyword);
            }
        }

        return keywords;
    }

    /**
     * Joins the keywords in list order with the separator placed only between items, so ["a","b"]
     * is stored as "a:#$^|b".
     */
    public static void setRecentalyKeyword(Context context, ArrayList<String> value) {
        StringBuffer stringBuilder = new StringBuffer();

        if(value != null) {
            for(String keyword : value) {
                // A separator is added only once something has been appended, so the stored string
                // never begins with one.
                if(stringBuilder.length() > 0) {
                    stringBuilder.append(":#$^|");
                }
                stringBuilder.append(keyword);
                CJOGLog.d(stringBuilder.toString());
            }
        }
        // Always writes. A null or empty list stores "", which getRecentalyKeyword reads back as
        // an empty list, so this also clears the saved keywords.
        SharedPreference.setStringValue(context, PREF_VALUE_RECENTALY_KEYWORD, stringBuilder.toString());
    }

    /**
     * Unset reads as the literal string "default", not "".
     */
    public static String getLocale(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCALE, "default");
    }

    public static void setLocale(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_LOCALE, value);
    }

    /**
     * Unset reads as false.
     */
    public static boolean getUserVerificationStatus(Context context){
        return SharedPreference.getBooleanValue(context, PREF_VALUE_USER_VERIFICATION, false);
    }

    public static void setUserVerificationStatus(Context context, boolean value){
        SharedPreference.setBooleanValue(context, PREF_VALUE_USER_VERIFICATION, value);
    }

    /**
     * Unset reads as false, like the easy login status below.
     */
    public static boolean getEasyLoginTry(Context context){
        return SharedPreference.getBooleanValue(context, PREF_VALUE_EASY_LOGIN_TRY, false);
    }

    public static void setEasyLoginTry(Context context, boolean value){
        SharedPreference.setBooleanValue(context, PREF_VALUE_EASY_LOGIN_TRY, value);
    }

    public static boolean getEasyLoginStatus(Context context){
        return SharedPreference.getBooleanValue(context, PREF_VALUE_EASY_LOGIN_STATUS, false);
    }

    public static void setEasyLoginStatus(Context context, boolean value){
        SharedPreference.setBooleanValue(context, PREF_VALUE_EASY_LOGIN_STATUS, value);
    }

    /**
     * Returns "" when no number has been saved.
     */
    public static String getEasyLoginPhoneNumber(Context context){
        return SharedPreference.getStringValue(context, PREF_VALUE_PHONE_NUMBER, "");
    }

    public static void setEasyLoginPhoneNumber(Context context, String value){
        SharedPreference.setStringValue(context, PREF_VALUE_PHONE_NUMBER, value);
    }

    /**
     * Returns "" until setFirebaseVerificationID has stored an ID.
     */
    public static String getFirebaseVerificationID(Context context){
        return SharedPreference.getStringValue(context, PREF_VALUE_FIREBASE_VERIFICATION_ID, "");
    }

    public static void setFirebaseVerificationID(Context context, String value){
        SharedPreference.setStringValue(context, PREF_VALUE_FIREBASE_VERIFICATION_ID, value);
    }

    /**
     * Defaults to true. The only writer is setDisableQRGuide, which stores false, so these methods
     * cannot turn the guide back on once it is disabled.
     */
    public static boolean isEnableQRGuide(Context context){
        return SharedPreference.getBooleanValue(context, PREF_VALUE_QR_GUIDE_ENABLE, true);
    }

    public static void setDisableQRGuide(Context context){
        SharedPreference.setBooleanValue(context, PREF_VALUE_QR_GUIDE_ENABLE, false);
    }

    /**
     * Saves both coordinates as decimal text through String.valueOf, so 13.75 is stored as
     * "13.75". The two values are written with two separate setStringValue calls.
     */
    public static void setLocations(Context context, double lat, double lng){
        SharedPreference.setStringValue(context, PREF_VALUE_LOCATION_LAT, String.valueOf(lat));
        SharedPreference.setStringValue(context, PREF_VALUE_LOCATION_LNG, String.valueOf(lng));
    }

    /**
     * Returns "" until setLocations has run; callers must parse the text back into a number.
     */
    public static String getLatitude(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCATION_LAT, "");
    }

    /**
     * Follows the same "" default and text form as getLatitude.
     */
    public static String getLongitude(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCATION_LNG, "");
    }
}
