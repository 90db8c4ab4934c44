/*
 * Constants for push messaging: intent extra and broadcast names, the sender id, push type codes
 * held as strings, and a notification id.
 */
package com.cj.baseframeworks.constants;

public class GCMConstants {
	public static final String INTENT_EXTRA_TOKEN="intent_extra_token";
	public static final String REGISTRATION_COMPLETE="registrationComplete";
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * The type codes are strings, so compare them with equals, not ==.
	 */
	public static final String PUSH_TYPE_ANTENA_TEXT = "1";
	public static final String PUSH_TYPE_ANTENA_IMAGE = "2";
	public static final String PUSH_TYPE_POPUP_WEBVIEW = "3";
	public static final String PUSH_TYPE_POPUP_IMAGE = "4";

	public static final int PUSH_NOTI = 10002;


}
