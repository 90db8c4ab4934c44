/*
 * Hands WebView file-chooser requests to a host, along with the callback waiting for the chosen
 * files.
 */
package com.melsatro.oshopping.view.webview.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface OnWebChromeClientListener {

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

    /**
     * Unlike openFileChooser, this callback takes a Uri array, so it can receive several files.
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                           WebChromeClient.FileChooserParams fileChooserParams);
}
