/*
 * Drives the shop's WebView navigation and relays page requests to the app.
 * shouldOverrideUrlLoading sorts each URL: app-interface scheme calls go to callAppFunction, known
 * share URLs open a share dialog, and other non-http schemes go to installed apps or the market.
 * What is left is offered to the listener and then to the superclass. callAppFunction reads the
 * URI host and query, updates MallSharedPreference and notifies the app through sendBroadcast or
 * the listener. The page callbacks show and hide the loading bar, reset the per-page title flags,
 * match the stored login flag to a cookie, and add or remove a retry overlay.
 */
package com.melsatro.oshopping.view.webview;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.constants.URLConstants.WEB_INTERFACE_HOST;
import com.cj.baseframeworks.constants.URLConstants.WEB_INTERFACE_KEY;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;
import com.cj.baseframeworks.view.webview.CJOGWebViewClient;
import com.melsatro.oshopping.GlobalApplication;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalWebViewClient extends CJOGWebViewClient {
	private static final String TAG = GlobalWebViewClient.class.getSimpleName();

	/**
	 * Static, so every instance shares it; once set, sendBroadcast hands events straight to this
	 * activity instead of sending a system broadcast.
	 */
	private static MainActivity mMainActivity;
	private ProgressBar mLoadingBar;
	/**
	 * Optional: every use is null-checked, so without it the layer, title, upload and list events
	 * are dropped and navigation decisions fall to the superclass.
	 */
	private OnWebViewClientListener mOnWebViewClientListener;	
	private WebView mWebView;
	/**
	 * Set when the page pushes a title through HeaderTitle or DetailPage, and cleared at each page
	 * start so a previous page's title state does not carry over.
	 */
	private boolean mIsUpdateTitle ;
	/**
	 * Set only by DetailPage and cleared at both page start and page finish.
	 */
	private boolean mIsHeaderType;
	/**
	 * Non-null while the retry overlay is attached to the WebView; it blocks a second inflation
	 * and is removed at the next page start.
	 */
	View mErrorView;
	
	public GlobalWebViewClient(Context context) {
		super(context);
	}

	public static void setupMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	public void setLoadingBar(ProgressBar pb) {
		mLoadingBar = pb;
	}
	
	public ProgressBar getLoadingBar() {
		return mLoadingBar;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		CJOGLog.d(TAG, "GlobalWebViewClient::shouldOverrideUrlLoading111() url : "+request.hasGesture());
        if ( request.hasGesture() ) {
			return super.shouldOverrideUrlLoading(view, request);
        } else {
			return mOnWebViewClientListener != null && mOnWebViewClientListener.redirectUrl(view, request.getUrl().toString()) ? true : super.shouldOverrideUrlLoading(view, request);
        }
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		CJOGLog.d(TAG, "GlobalWebViewClient::shouldOverrideUrlLoading() url : "+url);
		if ( mContext != null ) {
			mWebView = view;
			// The scheme is accepted as declared or in lower case, and true is returned even when
			// the calling page is refused, so the WebView never tries to load such a URL.
			if ( url.startsWith(URLConstants.WEB_INTERFACE_SCHEME) || url.startsWith(URLConstants.WEB_INTERFACE_SCHEME.toLowerCase()) ) {
				// As with the bridge, only the shop's own pages may call the app.
				if (GlobalWebView.isAppPage(mContext, view.getUrl())) {
					callAppFunction(url);
				}
				return true;
			} else if(url.startsWith("whatsapp")) {
				try {
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which sends the user to the store page instead; either way a chooser opens
					// and the URL is consumed.
					mContext.getPackageManager().getApplicationInfo("com.whatsapp", 0 );
					Intent Target = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
					Intent ChooserIntent = Intent.createChooser(Target, "");
					mContext.startActivity(ChooserIntent);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Intent Target = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
					Intent ChooserIntent = Intent.createChooser(Target, "");
					mContext.startActivity(ChooserIntent);
					return true;
				}
			} else if ( url.startsWith("https://www.facebook.com/dialog/share")
					|| url.startsWith("https://www.facebook.com/sharer/sharer.php")
					|| url.startsWith("https://plus.google.com/share")
					|| url.startsWith("https://twitter.com/intent/tweet")
					|| url.contains("//twitter.com/home/")) {
				// Share URLs are intercepted only when the context is MainActivity; otherwise they
				// fall through to the store check and the listener.
				if(mContext instanceof MainActivity){
					ShareDialog share = new ShareDialog();
					share.show(((MainActivity)mContext).getSupportFragmentManager(), "share_dialog", url);
					return true;
				}
						
			} else if ( !url.startsWith("http")) {
				// 앱 스킴/intent URL: 설치된 앱으로 열고, 없으면 마켓으로 이동
				PackageManager packageManager = mContext.getPackageManager();
				try {
					// Adding BROWSABLE and clearing component and selector means the page cannot
					// aim the intent at a specific activity; only activities that accept browsable
					// launches can match.
					Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					i.setSelector(null);
					List<ResolveInfo> list = packageManager.queryIntentActivities(i,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						mContext.startActivity(i);
						return true;
					} else {
						if (i.getPackage() != null && i.getPackage().length() > 0) {
							i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + i.getPackage()));
							mContext.startActivity(i);
							return true;
						}
					}
					return true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
					// A URL that parseUri cannot read is retried as a plain ACTION_VIEW and shown
					// in a chooser only if some activity resolves it; it is consumed either way.
					Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
					List<ResolveInfo> list = packageManager.queryIntentActivities(i,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
						Intent ChooserIntent = Intent.createChooser(i, "");
						mContext.startActivity(ChooserIntent);
						return true;
					}
					return true;
				}
			}

			// Only http(s) URLs, plus share URLs outside MainActivity, reach here.
			// "___store=default" selects TH and any other value, such as "___store=en", selects
			// NOMAL. Titles are then reloaded and a locale event is sent, and the navigation
			// itself still continues below.
			if(url.contains("___store=")){
				if(url.contains("___store=default")){
					//로케일 th 로 변경
					LocaleResource.create((Application)mContext.getApplicationContext(), LocaleResource.ResourceLocale.TH);
				}else{
					//로케일 기본으로 변경
					LocaleResource.create((Application)mContext.getApplicationContext(), LocaleResource.ResourceLocale.NOMAL);
				}
                TitleCacheManager.instance().loadBaseTitle();

				Intent intent = new Intent("global.event.ACTION_LOCALE_CHANGED");
				sendBroadcast(intent);
			}
        }

		// When mContext is null every check above is skipped and the decision comes straight from
		// the listener or superclass.
		return mOnWebViewClientListener != null && mOnWebViewClientListener.shouldOverrideUrlLoading(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		CJOGLog.d(TAG,"GlobalWebViewClient::onPageStarted() url : "+url);
		
		super.onPageStarted(view, url, favicon);
		// Shows the loading bar, clears the title flags, notifies the listener and drops any retry
		// overlay so the new page is visible.
		mWebView = view;
		if (mLoadingBar != null) {
			mLoadingBar.setVisibility(View.VISIBLE);
		}
		mIsUpdateTitle = false;
		mIsHeaderType = false;
		
		if( mOnWebViewClientListener != null ) {
			mOnWebViewClientListener.onPageStarted(view, url);
		}
		
		if(mErrorView != null){
			view.removeView(mErrorView);
			mErrorView = null;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		CJOGLog.d(TAG, "GlobalWebViewClient::onPageFinished() url : "+url);
		
		super.onPageFinished(view, url);
		
		
		// The bar may already be hidden by a LoadingBar state=0 call, hence the visibility check.
		if (mLoadingBar != null && mLoadingBar.getVisibility() == View.VISIBLE) {
			mLoadingBar.setVisibility(View.GONE);
		}
		mIsHeaderType = false;
		
		// The cookie store is flushed before syncLoginState reads the login cookie, so the
		// comparison sees this page's cookies.
		CookieSyncManager.getInstance().sync();

		CJOGLog.d(TAG, "onPageFinished() cookies synced");
		syncLoginState();

		if( mOnWebViewClientListener != null ) {
			mOnWebViewClientListener.onPageFinished(view, url);
		}
		
	}
	
	/**
	 * Reconciles two ways. Stored login true with a cookie other than "1", including a missing
	 * cookie, means a logout: cart reset to "0" and a logout event. Stored false with cookie "1"
	 * only sets the flag, with no event and no user info.
	 */
	private void syncLoginState() {
		String isCookiesLogin = GlobalApplication.getCookiesValuse("isCustomerLogin");
		
		if ( MallSharedPreference.getIsLogin(mContext)) {
			if(!"1".equals(isCookiesLogin)) {
				MallSharedPreference.setIsLogin(mContext, false);
				MallSharedPreference.setCartCount(mContext, "0");

				Intent intent = new Intent("global.event.ACTION_LOGOUT");
				sendBroadcast(intent);
			}
		} else {
			if("1".equals(isCookiesLogin)) {
				MallSharedPreference.setIsLogin(mContext, true);
			}
		}
	}
	
	@Override
	public void onReceivedError(final WebView webView, int errorCode, String description, String retryUrl) {
		CJOGLog.d("onReceivedError : "+errorCode);
		//-11 : ERROR_FAILED_SSL_HANDSHAKE 는 재시도 화면을 띄우지 않음
		if(errorCode != -11 && mErrorView == null){
			final CJOGWebView retryWebView = (CJOGWebView) webView;
			mErrorView = LayoutInflater.from(mContext).inflate(R.layout.view_retry_error, webView).findViewById(R.id.layout_error);
			mErrorView.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads when the WebView still holds a URL; otherwise it loads the URL that
					// failed.
					if(retryWebView.getUrl() != null && retryWebView.getUrl().length() > 0){
						retryWebView.reload(true);
					}else{
						retryWebView.loadUrl(retryUrl);
					}
				}
			});
		}
	}

	/**
	 * Dispatches on the URI host, reading arguments from the query; empty input and unknown hosts
	 * do nothing.
	 */
	protected void callAppFunction(String urlData) {
		/**
		 * 	CJOGApp://CartCount?count=xx
		 *	CJOGApp://ExternalOpen?url=xxxxxxxx
		 *	CJOGApp://LoginSuccess?info=xxxx
		 *	CJOGApp://Logout
		 *	CJOGApp://EventPopupLayer?state=1or0
		 *	CJOGApp://EventLayer?state=1or0
		 *	CJOGApp://LoadingBar?state=1or0
		 *	CJOGApp://HeaderTitle?title=xxxxxxxx
		 *	CJOGApp://PointAmount?point=xxxx
		 *	CJOGApp://ReviewImageUpload?callback=xxxx
		 *	CJOGApp://DetailPage?title=xxxx
		 *	CJOGApp://NotiCount?count=10
		 *	CJOGApp://ListSelected?id=xxxx
		 */

		if (!TextUtils.isEmpty(urlData)) {
			
			Uri uri = Uri.parse(urlData);
			String host = uri.getHost();
			CJOGLog.d(TAG, "CallAppFunction() host : " + host);

			if (WEB_INTERFACE_HOST.CART_COUNT.equals(host)) {
				String cartCount = uri.getQueryParameter(WEB_INTERFACE_KEY.COUNT);
				// A missing or empty count becomes "0" before it is stored and sent as
				// extra_cart_count.
				if (TextUtils.isEmpty(cartCount)) {
					cartCount = "0";
				}
				MallSharedPreference.setCartCount(mContext, cartCount);
				Intent intent = new Intent("global.event.ACTION_CART_COUNT");
				intent.putExtra("extra_cart_count", cartCount);

				sendBroadcast(intent);
			} else if (WEB_INTERFACE_HOST.LOGIN.equals(host)) {
				String encodeText;
				try {
					encodeText = URLDecoder.decode(uri.getQueryParameter(WEB_INTERFACE_KEY.APPDATA), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If UTF-8 decoding is unsupported, the raw query value is used.
					encodeText = uri.getQueryParameter(WEB_INTERFACE_KEY.APPDATA);
				}
				// 간편 로그인 시도 중 로그인한 경우
				if (!MallSharedPreference.getIsLogin(mContext) && MallSharedPreference.getEasyLoginTry(mContext)) {
					MallSharedPreference.setEasyLoginTry(mContext, false);
					MallSharedPreference.setEasyLoginStatus(mContext, true);
				}
				
				// The login flag and raw info are stored before decryption, so the login stands
				// whatever the decryption result.
				MallSharedPreference.setUserInfo(mContext, encodeText);
				MallSharedPreference.setIsLogin(mContext, true);
				CJOGLog.d(TAG, "Userinfo encode : " + encodeText);
				// Info that can't be decrypted or read still completes the login: cart count 0, no user id, and the login broadcast.
				String userInfoText = "{}";
	
				try {
					userInfoText = AES256Util.AES_Decode(encodeText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty decryption result skips the cart, uid and event updates. Invalid JSON
				// leaves an empty object, whose optString gives "", so cart becomes "0" and an
				// empty cid is stored.
				if (!TextUtils.isEmpty(userInfoText)) {
					JSONObject obj = new JSONObject();
					try {
						obj = new JSONObject(userInfoText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String cartCount = obj.optString("cartCount");
					if (TextUtils.isEmpty(cartCount)) {
						cartCount = "0";
					}
					MallSharedPreference.setCartCount(mContext, cartCount);
					String cid = obj.optString("uid");
					MallSharedPreference.setAppCid(mContext, cid);

					Intent intent = new Intent("global.event.ACTION_LOGIN");
					intent.putExtra("success", true);

					sendBroadcast(intent);
				}
				
			} else if (WEB_INTERFACE_HOST.LOGOUT.equals(host)) {
				MallSharedPreference.setIsLogin(mContext, false);
				MallSharedPreference.setCartCount(mContext, "0");
				MallSharedPreference.setPoint(mContext, 0);
				MallSharedPreference.setUserInfo(mContext, "");

				//간편 회원 로그아웃 처리
				if(MallSharedPreference.getEasyLoginStatus(mContext)){
					MallSharedPreference.setEasyLoginStatus(mContext, false); //간편 회원 로그아웃
					MallSharedPreference.setUserVerificationStatus(mContext, false); //핸드폰 인증 인증상태 N으로
				}
				Intent intent = new Intent("global.event.ACTION_LOGOUT");
				sendBroadcast(intent);
				
			} else if (WEB_INTERFACE_HOST.EXTERNAL_OPEN.equals(host)) {
					String url = uri.getQueryParameter(WEB_INTERFACE_KEY.URL);
					runExternalOpen(url);
					
			} else if (WEB_INTERFACE_HOST.EVENT_LAYOUT.equals(host)) {
				String popupState = uri.getQueryParameter(WEB_INTERFACE_KEY.STATE);
				// The callback is read only when state is "1"; for example, state=0 yields
				// onEventLayer(false, false, ""). The first argument tells EventLayer (false) from
				// EventPopupLayer (true).
				String popUpCallBack = "";
				
				if("1".equals(popupState)) {
					popUpCallBack = uri.getQueryParameter(WEB_INTERFACE_KEY.CALL_BACK);
				}
				if( mOnWebViewClientListener != null ) {
					mOnWebViewClientListener.onEventLayer(false, "1".equals(popupState) , popUpCallBack); 
				}
				
			} else if (WEB_INTERFACE_HOST.EVENT_POPUP_LAYOUT.equals(host)) {
				String popupState = uri.getQueryParameter(WEB_INTERFACE_KEY.STATE);
				String popUpCallBack = "";
				
				if("1".equals(popupState)) {
					popUpCallBack = uri.getQueryParameter(WEB_INTERFACE_KEY.CALL_BACK);
				}
				
				if( mOnWebViewClientListener != null ) {
					mOnWebViewClientListener.onEventLayer(true, "1".equals(popupState) , popUpCallBack);
				}
				
			} else if (WEB_INTERFACE_HOST.LOADING_BAR.equals(host)) {
				if (mLoadingBar != null) {
					String loadingBarState = uri.getQueryParameter(WEB_INTERFACE_KEY.STATE);
					// "1" shows the bar; any other or missing state hides it.
					mLoadingBar.setVisibility("1".equals(loadingBarState) ? View.VISIBLE : View.GONE);
				}
			} else if (WEB_INTERFACE_HOST.HEADER_TITLE.equals(host)) {
				
				if( mOnWebViewClientListener != null ) {
					String title = uri.getQueryParameter(WEB_INTERFACE_KEY.TITLE);
					// The title is URL-decoded first; the flag is set only when a listener exists
					// to receive it.
					title = StringUtil.urlDecoder(title, "UTF-8");
					mOnWebViewClientListener.onUpdateTitle(title);
					mIsUpdateTitle= true;
				}
				
			} else if (WEB_INTERFACE_HOST.POINT_AMOUNT.equals(host)) {
				 int point = 0;
	               try{
	            	   // Integer.parseInt throws NumberFormatException for null as well as
	            	   // non-numeric text, so a missing or bad point value stores 0.
	            	   point = Integer.parseInt(uri.getQueryParameter(WEB_INTERFACE_KEY.POINT));
	               } catch(NumberFormatException e){
	               }
				
				MallSharedPreference.setPoint(mContext, point);
				Intent intent = new Intent("global.event.ACTION_POINT");
				sendBroadcast(intent);
				
			} else if (WEB_INTERFACE_HOST.IMAGE_UPLOAD.equals(host)) {
				
				if( mOnWebViewClientListener != null ) {
					String callback = uri.getQueryParameter(WEB_INTERFACE_KEY.CALL_BACK);
					mOnWebViewClientListener.onImageUpload(callback);
				}
				
			} else if (WEB_INTERFACE_HOST.DETAIL_PAGE.equals(host)) {
				
				// Same as HeaderTitle but also marks the header type, which the next page start or
				// finish clears.
				if( mOnWebViewClientListener != null ) {
					String title = uri.getQueryParameter(WEB_INTERFACE_KEY.TITLE);
					title = StringUtil.urlDecoder(title, "UTF-8");
					mOnWebViewClientListener.onUpdateTitle(title);
					mIsUpdateTitle = true;
					mIsHeaderType = true;
				}
				
			} else if (WEB_INTERFACE_HOST.NOTI_COUNT.equals(host)) {
				String notiCount = uri.getQueryParameter(WEB_INTERFACE_KEY.COUNT);
				// Missing or empty counts become "0", as with the cart count.
				if (TextUtils.isEmpty(notiCount)) {
					notiCount = "0";
				}
				MallSharedPreference.setNotiCount(mContext, notiCount);
				
				Intent intent = new Intent("global.event.ACTION_NOTI_COUNT");
				intent.putExtra("extra_noti_count", notiCount);
				sendBroadcast(intent);
				
			} else if (WEB_INTERFACE_HOST.LIST_SELECTED.equals(host)) {
				String id = uri.getQueryParameter(WEB_INTERFACE_KEY.ID);
				// A missing id is passed on as "0".
				if (TextUtils.isEmpty(id)) {
					id = "0";
				}
				
				if( mOnWebViewClientListener != null ) {
					mOnWebViewClientListener.onListSelected(id);
				}
			}
		}
	}
	
	/**
	 * The same event intents go either to MainActivity.onReceive, called directly on this thread,
	 * or out as a context broadcast when no activity is registered.
	 */
	private void sendBroadcast(Intent intent) {
		if (mMainActivity == null) {
			mContext.sendBroadcast(intent);
		}else {
			mMainActivity.onReceive(intent);
			
			CJOGLog.d("!!!!!!!!!!!!!!");
		}
	}
	
	private void runExternalOpen(String url) {

		// Null or empty URLs are ignored; otherwise any activity that handles ACTION_VIEW for the
		// URL is started.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Replaces any previous listener; set it before navigation starts or early events skip it.
	 */
	public void setOnWebViewClientListener(OnWebViewClientListener listener) {
		mOnWebViewClientListener = listener;
	}
}
