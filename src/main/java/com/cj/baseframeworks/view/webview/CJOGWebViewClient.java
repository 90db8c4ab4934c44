package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient of the app's web views. It keeps the context that subclasses use to start
 * activities, read preferences and inflate views.
 */
public class CJOGWebViewClient extends WebViewClient {

    protected Context mContext;

    public CJOGWebViewClient(Context context) {
        super();
        mContext = context;
    }
}
