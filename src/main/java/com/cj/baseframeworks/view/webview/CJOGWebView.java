/*
 * A WebView that applies fixed settings in every constructor and appends the stored latitude and
 * longitude to web page loads. Each constructor saves the context in mContext before init runs.
 * loadUrl later uses that context to read the coordinates from MallSharedPreference. reload() is
 * routed back through loadUrl as a JavaScript history.go(0), while reload(true) calls the platform
 * reload directly.
 */
package com.cj.baseframeworks.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;

public class CJOGWebView extends WebView {

    private static final String TAG = CJOGWebView.class.getSimpleName();
    protected Context mContext;

    public CJOGWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CJOGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Every constructor calls this, so XML-inflated and code-created views get identical
        // settings. JavaScript, file access, wide viewport and multiple windows are turned on, and
        // both the app cache and the WebView cache are turned off.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        //Webview 팝업 사용설정
        settings.setAllowFileAccess(true);              // 파일에 대한 접근을 허용
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAppCacheEnabled(false);             // App 의 Cache 를 사용할 것인지 설정
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 웹뷰의 Cache 를 사용하지 않도록 설정

        // LOLLIPOP 이상에서 혼합 콘텐츠 허용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // Text zoom is pinned at 100 only on versions after KITKAT. KITKAT and older keep their
        // default text zoom.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            settings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
    }

    @Override
    public void reload() {
        // The javascript: URL also passes through the loadUrl override below. It does not start
        // with "http", so no coordinates are added to it.
        loadUrl("javascript:history.go(0);");
    }

    @Override
    public void loadUrl(String url) {
        CJOGLog.d("LOAD URL : " + url);
        // Coordinates are added only to URLs starting with "http" that contain neither "lat=" nor
        // "lng=", so a URL that already carries them is never tagged a second time. javascript:
        // and file URLs, as well as a null context, skip this block.
        if(mContext != null && url != null && url.startsWith("http") && !url.contains("lat=") && !url.contains("lng=")){
            String lat = MallSharedPreference.getLatitude(mContext);
            String lng = MallSharedPreference.getLongitude(mContext);
            // A null or empty stored latitude leaves the URL exactly as it came in. The anchor is
            // cut at the first "#".
            if(lat != null && lat.length() > 0){
                // "a.com/p?x=1" becomes "a.com/p?x=1&lat=37.5&lng=127.0". "a.com/p#top" becomes
                // "a.com/p?lat=37.5&lng=127.0#top": an anchor stays at the end.
                String anchor = url.contains("#") ? url.substring(url.indexOf("#")) : "";
                url = url.substring(0, url.length() - anchor.length());
                if(url.contains("?")){
                    url += "&lat="+lat+"&lng="+lng;
                }else{
                    url += "?lat="+lat+"&lng="+lng;
                }
                url += anchor;
            }
        }
        super.loadUrl(url);
    }

    /**
     * true forces the platform WebView reload. false goes through the overridden reload() above,
     * which reloads via history.go(0) in the page.
     */
    public void reload(boolean reload) {
        if (reload) {
            super.reload();
        } else {
            reload();
        }
    }
}
