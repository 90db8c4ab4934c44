/*
 * Callback contract for the host of a WebView: page navigation and load events, plus page-driven
 * requests such as title updates, image uploads, list selections and showing an event layer.
 */
package com.melsatro.oshopping.view.webview.listener;

import android.webkit.WebView;

public interface OnWebViewClientListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName);

    boolean redirectUrl(WebView view, String url);

    void onImageUpload(String params);

    void onUpdateTitle(String title);

    void onListSelected(String params);
}
