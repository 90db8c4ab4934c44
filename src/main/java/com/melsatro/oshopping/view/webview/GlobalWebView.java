/*
 * Sets up a WebView for the shop's pages and turns its touch and scroll events into drag and
 * scroll callbacks. init, run by every constructor, rewrites the user agent and installs a
 * GlobalWebViewClient and a GlobalWebChromeClient. It also exposes a bridge object to page script.
 * ACTION_DOWN, scroll changes and ACTION_UP set three shared flags that decide when
 * onStartDragging, onEndDragging and onEndScroll fire. A main-looper handler reports the end of a
 * scroll once 100 ms pass with no change. The bridge turns JSON messages from pages on the app
 * host into "CJOGApp" URIs for the view client's callAppFunction.
 */
package com.melsatro.oshopping.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.cj.baseframeworks.constants.URLConstants.WEB_INTERFACE_HOST;
import com.cj.baseframeworks.constants.URLConstants.WEB_INTERFACE_KEY;
import com.cj.baseframeworks.constants.URLConstants.WEB_INTERFACE_METHOD;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalWebView extends CJOGWebView {

    private static final String TAG = GlobalWebView.class.getSimpleName();

    private GlobalWebViewClient mGlobalWebViewClient;
    private GlobalWebChromeClient mGlobalWebChromeClient;

    private OnScrollListener mScrollListener;
    /**
     * Set on every ACTION_DOWN and cleared by the first scroll change after it, which then counts
     * as the start of a drag.
     */
    boolean bIsFirstScrolling = false;
    /**
     * True from a drag's start until the end-of-scroll handler runs. This lets a new drag close
     * off a scroll that is still reported as moving.
     */
    boolean bIsScrolling = false;
    /**
     * True from a drag's start until the next ACTION_UP.
     */
    boolean bIsDragging = false;

    public GlobalWebView(Context context) {
        super(context);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // mContext is the inherited field, already set by the superclass constructor when init
        // runs.
        final WebSettings settings = getSettings();
        final String newAgent = WebUtil.getWebUserAgent(mContext, settings.getUserAgentString());
        settings.setUserAgentString(newAgent);
        mGlobalWebViewClient = new GlobalWebViewClient(mContext);
        mGlobalWebChromeClient = new GlobalWebChromeClient(mContext, this);
        this.setWebViewClient(mGlobalWebViewClient);
        this.setWebChromeClient(mGlobalWebChromeClient);
        // Pages call the bridge as the global "cjoglobal", for example
        // cjoglobal.postMessage(json). It is exposed to every loaded page, so postMessage itself
        // checks the page address.
        this.addJavascriptInterface(new AppBridgeInterface(), "cjoglobal");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only down and up change state. Every event, including moves, still goes on to the
        // superclass.
        if(event.getAction() == MotionEvent.ACTION_DOWN ) {
            bIsFirstScrolling = true;
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            // onEndDragging fires only if a scroll change happened since the down, so a tap
            // without scrolling reports nothing.
            if(bIsDragging) {
                if(mScrollListener != null) {
                    mScrollListener.onEndDragging(getScrollX(), getScrollY());
                }
                bIsDragging = false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The flags only change while a listener is set.
        if(mScrollListener != null) {

            // On the first change after a down, a scroll still marked as moving is ended first,
            // then onStartDragging is reported. For example, a new drag during a fling gives
            // onEndScroll and then onStartDragging.
            if(bIsFirstScrolling) {
                if(bIsScrolling) {
                    mScrollListener.onEndScroll(getScrollX(), getScrollY());
                }

                bIsFirstScrolling = false;
                mScrollListener.onStartDragging(l, t);
                bIsScrolling = true;
                bIsDragging = true;
            }
            mScrollListener.onScroll(l, t);
            // Each change cancels the pending check and schedules a new one, so onEndScroll fires
            // 100 ms after the last change. Changes at 0, 40 and 90 ms give one end at 190 ms.
            postEndScrollingChecker.removeMessages(0);
            postEndScrollingChecker.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * The full content height, in pixels, as the vertical scroll range.
     */
    public int getScrollHeight() {
        return computeVerticalScrollRange();
    }

    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public interface OnScrollListener {
        void onStartDragging(int scrollX, int scrollY);
        void onEndDragging(int scrollX, int scrollY);
        void onScroll(int scrollX, int scrollY);
        void onEndScroll(int scrollX, int scrollY);
    }


    /**
     * These return the clients created in init, not any client installed later with
     * setWebViewClient.
     */
    public GlobalWebViewClient getCJWOWWebViewClient() {
        return mGlobalWebViewClient;
    }

    public GlobalWebChromeClient getCJWOWWebChromeClient() {
        return mGlobalWebChromeClient;
    }

    /**
     * True for an address on the shop's own host, over http or https. Only such pages may call the
     * app, and only such addresses handed in from outside the app are opened.
     */
    public static boolean isAppPage(Context context, String pageUrl) {
        String base = URLManager.getHost(context);
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(base) || !(pageUrl.startsWith(base) || pageUrl.startsWith(URLManager.getHost(context, true)))) {
            return false;
        }
        String appHost = Uri.parse(base).getHost();
        // If the base address yields no host, the prefix test alone decides.
        return appHost == null || appHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Built on the main looper, so handleMessage runs on the UI thread. Clearing bIsScrolling
     * stops the next drag from reporting this scroll's end again.
     */
    Handler postEndScrollingChecker = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mScrollListener != null) mScrollListener.onEndScroll(getScrollX(), getScrollY());
            bIsScrolling = false;

        }
    };

    private class AppBridgeInterface {

        @JavascriptInterface
        public String postMessage(final String json) {
            // Nothing is posted if the view client is missing.
            if(mGlobalWebViewClient != null) {
                post(new Runnable() {
                    @Override
                    public void run() {

                        // getUrl must be read on the UI thread, so the page check runs inside the
                        // posted task, against whatever page is showing when it runs.
                        if (!isAppPage(mContext, getUrl())) {
                            return;
                        }

                        CJOGLog.d("postMessage1 : " + json + System.currentTimeMillis());

                        try {
                            Uri.Builder builder = new Uri.Builder().scheme("CJOGApp");
                            JSONObject jsonObject = new JSONObject(json);
                            String method = jsonObject.getString(WEB_INTERFACE_KEY.METHOD);
                            if (WEB_INTERFACE_METHOD.CART_COUNT.equalsIgnoreCase(method)) {
                                builder = builder.authority(WEB_INTERFACE_HOST.CART_COUNT);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.COUNT,jsonObject.getString(WEB_INTERFACE_KEY.COUNT));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if(WEB_INTERFACE_METHOD.LOGIN.equalsIgnoreCase(method)) {
                                // Uri.Builder methods change the builder and return it, so
                                // skipping the assignment has the same effect.
                                builder.authority(WEB_INTERFACE_HOST.LOGIN);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.APPDATA, jsonObject.getString(WEB_INTERFACE_KEY.APPDATA));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if(WEB_INTERFACE_METHOD.LOGOUT.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.LOGOUT);
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if(WEB_INTERFACE_METHOD.EXTERNAL_OPEN.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.EXTERNAL_OPEN);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.URL, jsonObject.getString(WEB_INTERFACE_KEY.URL));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.EVENT_LAYOUT.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.EVENT_LAYOUT);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.STATE, jsonObject.getString(WEB_INTERFACE_KEY.STATE));
                                // The state field is required, but the callback is added only when
                                // present.
                                if (jsonObject.has(WEB_INTERFACE_KEY.CALL_BACK))
                                    builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.CALL_BACK, jsonObject.getString(WEB_INTERFACE_KEY.CALL_BACK));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if(WEB_INTERFACE_METHOD.EVENT_POPUP_LAYOUT.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.EVENT_POPUP_LAYOUT);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.STATE, jsonObject.getString(WEB_INTERFACE_KEY.STATE));
                                if (jsonObject.has(WEB_INTERFACE_KEY.CALL_BACK))
                                    builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.CALL_BACK, jsonObject.getString(WEB_INTERFACE_KEY.CALL_BACK));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.LOADING_BAR.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.LOADING_BAR);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.STATE, jsonObject.getString(WEB_INTERFACE_KEY.STATE));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.HEADER_TITLE.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.HEADER_TITLE);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.TITLE, jsonObject.getString(WEB_INTERFACE_KEY.TITLE));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.POINT_AMOUNT.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.POINT_AMOUNT);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.POINT, jsonObject.getString(WEB_INTERFACE_KEY.POINT));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.IMAGE_UPLOAD.equalsIgnoreCase(method)) {
                                builder.authority(WEB_INTERFACE_HOST.IMAGE_UPLOAD);
                                // The value read under the URL key is sent under the CALL_BACK
                                // parameter name.
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.CALL_BACK, jsonObject.getString(WEB_INTERFACE_KEY.URL));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.DETAIL_PAGE.equalsIgnoreCase(method)) {
                                /*웹뷰용 이벤트*/
                                builder.authority(WEB_INTERFACE_HOST.DETAIL_PAGE);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.TITLE, jsonObject.getString(WEB_INTERFACE_KEY.TITLE));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.NOTI_COUNT.equalsIgnoreCase(method)) {
                                builder = builder.authority(WEB_INTERFACE_HOST.NOTI_COUNT);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.COUNT, jsonObject.getString(WEB_INTERFACE_KEY.COUNT));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if (WEB_INTERFACE_METHOD.LIST_SELECTED.equalsIgnoreCase(method)) {
                                builder = builder.authority(WEB_INTERFACE_HOST.LIST_SELECTED);
                                builder = builder.appendQueryParameter(WEB_INTERFACE_KEY.ID, jsonObject.getString(WEB_INTERFACE_KEY.ID));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            }
                        } catch (JSONException e) {
                            // Unparsable text and a missing required field both end here and are
                            // only printed, so no URI is sent. A method that matches no branch is
                            // also ignored without a message.
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The page always receives null.
            return null;
        }


    }
}
