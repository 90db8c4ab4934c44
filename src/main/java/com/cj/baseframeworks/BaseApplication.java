/*
 * Holds process-wide state as static fields that the rest of the code reads through static
 * methods: the application context, the chosen server mode, a list of open activities and a badge
 * count. onCreate must run first, because the cookie and badge helpers use the context it stores.
 * The cookie helpers read and rewrite the WebView cookie store for the host and cookie domain that
 * URLManager gives. They persist changes with flush on API 21 and later, and with
 * CookieSyncManager on older systems.
 */
package com.cj.baseframeworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.udid.UDID;

import java.util.ArrayList;

public class BaseApplication extends Application {
	private static final String TAG = BaseApplication.class.getSimpleName();
	private static Context mContext;
	/**
	 * Read from preferences in debug builds only; otherwise onCreate fixes it to SERVER_MODE_REAL.
	 */
	private static int mServerMode;
	
	/**
	 * Not synchronized. An activity appears here only if it calls addActivity, and leaves only
	 * through removeActivity or finishActivities.
	 */
	private static ArrayList<Activity> runningActivities = new ArrayList<Activity>();
	/**
	 * Starts at -1, so the first badgeReset still broadcasts a zero count even if no count was
	 * ever set.
	 */
	private static int applicationBadgeCount = -1;

    @Override
	public void onCreate() {
		super.onCreate();
		
  	  	CJOGLog.i(TAG, "GlobalApplication::onCreate()");
  	  	
  	  	// UDID 저장
  	  	mContext = getApplicationContext();
  	  	LocaleResource.create(this, LocaleResource.ResourceLocale.TH);
  	  	checkUDID(mContext);
  	  	if (CJOGLog._DEBUG_MODE) {
			mServerMode = MallSharedPreference.getServerMode(mContext);
		} else {
			mServerMode = URLConstants.SERVER_MODE_REAL;
		}
	}

  	/**
  	 * Reuses a stored UDID and asks UDID for a new one only when none is stored.
  	 */
  	private void checkUDID(Context ctx) {
		String udid = MallSharedPreference.getUDID(ctx);
		
		if (TextUtils.isEmpty(udid)) {
			udid = UDID.getUDID(ctx);

			CJOGLog.d(TAG, "checkUDID() getUDID() : " + udid);
			
			// An empty result is not saved, so the next launch tries again.
			if (!TextUtils.isEmpty(udid)) {
				MallSharedPreference.setUDID(ctx, udid);
			}
		} else {
			CJOGLog.d(TAG, "checkUDID() Stored UDID() : " + udid);
		}
	}
  	
  	// activity 기록 관련
  	
  	static public void addActivity(Activity activity) {
  		runningActivities.add(activity);
  	}
  	
  	static public void removeActivity(Activity activity) {
  		runningActivities.remove(activity);
  	}
  	
  	static public void finishActivities() {
		// Iterates over a copy, so removeActivity can run during the loop without a
		// ConcurrentModificationException.
		ArrayList<Activity> clone = new ArrayList<Activity>(runningActivities);
		for (Activity activity : clone) {
			if (activity.isFinishing() == false) {
				activity.finish();
			}
		}
		runningActivities.clear();
  	}
  	
  	/**
  	 * Returns true only when an activity whose class simple name is MainActivity comes before any
  	 * finishing activity. The scan stops at the first finishing one, so a MainActivity listed
  	 * after it gives false.
  	 */
  	static public boolean CheckMainActivity() {
  		boolean status = false;
  		
  		ArrayList<Activity> clone = new ArrayList<Activity>(runningActivities);
		for (Activity activity : clone) {
			if (activity.isFinishing() == true) {
				break;
			} else {
				if (activity.getClass().getSimpleName().equals("MainActivity")) {
					status = true;
					break;
				}
			}
		}
		
		return status;
  	}
  	
  	// cookie 관련
  	
  	static public String getCookies() {
  		CookieManager cookieManager = CookieManager.getInstance();
  		return cookieManager.getCookie(URLManager.getHost(mContext));
  	}

    /**
     * Returns a single space, not null, when there are no cookies or no entry matches.
     */
    static public String getCookiesValuse(String cookieName) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(URLManager.getHost(mContext));
        if (TextUtils.isEmpty(cookies)) {
            return " ";
        }else {
            // Removing every \p{Z} separator turns "a=1; b=2" into "a=1;b=2", which splits into
            // "a=1" and "b=2".
            String[] cookiesData = cookies.replaceAll("\\p{Z}", "").split(";");
            int cookiesDataSize = cookiesData.length;
            if (cookiesDataSize > 0) {
                for (int i = 0; i < cookiesDataSize; i++) {
                    // Matches on the start of the entry text, and the first match wins. For
                    // cookieName "b", "b=2" yields the text after the first "=", which is "2".
                    if (cookiesData[i].startsWith(cookieName)) {
                        return cookiesData[i].split("=", 2)[1];
                    }
                }
            }
        }
        return " ";
    }
  	
    static private CookieSyncManager _cookieSyncManager = null;
    
    static public void addCookie(Context context, String cookieName, String cookieValue) {
    	CookieManager cookieManager = CookieManager.getInstance();
    	// Uses mContext, not the context argument, to pick the domain. The argument only seeds
    	// CookieSyncManager on older systems.
    	cookieManager.setCookie(URLManager.getCookieDomain(mContext), cookieName + "=" + cookieValue);
        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		cookieManager.flush();
        } else {
            // CookieSyncManager.getInstance needs createInstance to have run once; the field
            // records that it has.
            if (_cookieSyncManager == null) {
            	_cookieSyncManager = CookieSyncManager.createInstance(context);
            }
            
            CookieSyncManager.getInstance().sync();            
        }
    }
    
    /**
     * Changes one value by editing the whole cookie string and then replacing the store. With
     * "a=1;b=2" and ("b","9"), the string becomes "a=1;b=9". If no entry starts with cookieName,
     * the string stays as it is and no cookie is added.
     */
    static public void setCookie(Context context, String cookieName, String cookieValue) {
    	String cookies = CookieManager.getInstance().getCookie(URLManager.getCookieDomain(mContext));
    	cookies = cookies == null ? "" : cookies.replaceAll("\\p{Z}", "");
        
		String[] cookiesData = cookies.split(";");
		
		int cookiesDataSize = cookiesData.length;

		for (int i = 0; i < cookiesDataSize; i++){
    	
			if(cookiesData[i].startsWith(cookieName)){
				cookies = cookies.replace(cookiesData[i], cookieName + "=" + cookieValue);
				break;
			}
		}
		
		final String finalCookies = cookies;
		final CookieManager cookieManager = CookieManager.getInstance();
		
		// cookies are reset on the main thread
		Handler handler = new Handler(Looper.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    		// removeAllCookies is asynchronous, so the entries are written back only
		    		// inside its callback.
		    		cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
						
						@Override
						public void onReceiveValue(Boolean value) {
							CookieManager cookieManager = CookieManager.getInstance();
							// removeAllCookies clears the whole store, and only the entries read
							// from the cookie domain are written back.
							for (String cookie : finalCookies.split(";")) cookieManager.setCookie(URLManager.getCookieDomain(mContext), cookie);
							cookieManager.flush();
						}
					});
		        } else {
					cookieManager.removeAllCookie();
					for (String cookie : finalCookies.split(";")) cookieManager.setCookie(URLManager.getCookieDomain(mContext), cookie);
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        		cookieManager.flush();
		            } else {
		                if (_cookieSyncManager == null) {
		                	_cookieSyncManager = CookieSyncManager.createInstance(mContext);
		                }
		                
		                CookieSyncManager.getInstance().sync();            
		            }
		        }
			}
		};
		
		// Posts the rewrite to the main looper, so a call made on the main thread returns before
		// the rewrite runs.
		handler.sendEmptyMessage(0);
    }
    
    // server mode 설정/가져오기
    
    static public void setServerMode(Context context, int mode) {
    	// Stored even outside debug mode, although getServerMode ignores it there.
    	MallSharedPreference.setServerMode(context, mode);
    	mServerMode = mode;    	
    }
    
    /**
     * Outside debug mode this always returns SERVER_MODE_REAL, whatever setServerMode stored.
     */
    static public int getServerMode(Context context) {
    	
    	if (CJOGLog._DEBUG_MODE) {
    		return mServerMode;	
    	} else {
    		return URLConstants.SERVER_MODE_REAL;
    	}
    }

    public static void setApplicationBadgeCount(int applicationBadgeCount) {
		BaseApplication.applicationBadgeCount = applicationBadgeCount;
	}

	static public void badgeReset() {
		// Broadcasts only when the count is not already zero, so repeated resets send a single
		// intent.
		if (mContext != null && applicationBadgeCount != 0) {
			applicationBadgeCount = 0;

			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count_package_name", "com.melsatro.oshopping");
			intent.putExtra("badge_count_class_name", "com.melsatro.oshopping.activity.MainActivity");
			intent.putExtra("badge_count", applicationBadgeCount);
			mContext.sendBroadcast(intent);
		}
	}
}
