package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Base WebChromeClient of the app's web views. Subclasses keep the context they need themselves.
 */
public class CJOGWebChromeClient extends WebChromeClient {

    public CJOGWebChromeClient(Context context) {
        super();
    }
}
