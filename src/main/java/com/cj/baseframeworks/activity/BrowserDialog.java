/*
 * Full-screen dialog fragment that hosts a GlobalWebView under a header bar. It opens either with
 * a URL to load or with a window-creation Message from another WebView. Each show overload stores
 * its input and clears the other, and onCreateView picks the mode by whether mResultMsg is null.
 * The web view client listener toggles a loading indicator around each page load and enables the
 * header's back button when history exists, while header clicks go back or close the dialog.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

public class BrowserDialog extends DialogFragment implements OnHeaderItemListener {
    GlobalWebView mWebView;
    /**
     * Window-creation message whose obj is a WebViewTransport; it is set only through the Message
     * overload of show.
     */
    Message mResultMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            // Both branches give a light theme without a title or action bar; the Material theme
            // exists only from API 21.
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applies the app's dialog animation to this dialog's window.
        params.windowAnimations = R.style.DialogAnimation;
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Colors the status bar while the dialog is shown, which needs API 21, as in
            // BaseActivity.setStatusBarColor.
            window.setStatusBarColor(Color.rgb(76, 199, 76));
        }
        return dialog;
    }

    /**
     * Clearing mUrl makes onCreateView take the transport branch.
     */
    public void show(FragmentManager manager, String tag, Message resultMsg) {
        mResultMsg = resultMsg;
        mUrl = null;
        super.show(manager, tag);
    }

    String mUrl;

    /**
     * Clearing mResultMsg makes onCreateView load this URL.
     */
    public void show(FragmentManager manager, String tag, String url) {
        mUrl = url;
        mResultMsg = null;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated directly into the container argument; the header and web view ids come from
        // this layout.
        View view = inflater.inflate(R.layout.activity_browser, container);
        mHeaderView = view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setOnHeaderItemClickListener(this);
        mWebView= view.findViewById(R.id.wv_body);
        mWebView.setTag(this);
        // With both settings off, pages inside the dialog cannot open further windows through
        // window creation.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        // Registered before any load so that the first page's start and finish callbacks are seen.
        setWebViewInterfaceListener();
        if (mResultMsg == null) {
            mWebView.loadUrl(mUrl);
        } else {
            // Hand this WebView to the window-creation request that opened the dialog
            WebView.WebViewTransport transport = (WebView.WebViewTransport) mResultMsg.obj;
            transport.setWebView(mWebView);
            // sendToTarget delivers the message to its handler, which completes the pending window
            // creation with this WebView.
            mResultMsg.sendToTarget();
        }
        String className = getClass().getSimpleName();
        // Reports the screen to Firebase Analytics under the class's simple name.
        FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(), className, className);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView!=null) {
            // Lets the loaded page run its own window.close handling as the dialog goes away.
            mWebView.loadUrl("javascript:window.close();");
        }
    }

    private HeaderView mHeaderView;

    private void setWebViewInterfaceListener() {
        // If the web view has no client, none of these callbacks are wired, and the loading
        // indicator and back button are never updated.
        GlobalWebViewClient client = mWebView.getCJWOWWebViewClient();
        if (client != null) {
            client.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onUpdateTitle(String title) {

                }

                @Override
                public void onListSelected(String result) {

                }

                @Override
                public void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName) {

                }

                @Override
                public void onImageUpload(String uri) {

                }

                @Override
                public boolean redirectUrl(WebView view, String url) {
                    // Returning false in both URL hooks leaves the navigation to the web view.
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    BaseLoadingProgressView.show(getActivity());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    BaseLoadingProgressView.dismiss(getActivity());
                    // Back is enabled only when the web view has history to return to.
                    if (mWebView.canGoBack())
                        mHeaderView.setEnableBackButton(true);
                    else
                        mHeaderView.setEnableBackButton(false);
                }

            });
        }
    }

    @Override
    public void onClick(int id, String url) {
        // Header ids other than these two are ignored: 1012 steps the web view back and 1023
        // closes the dialog.
        switch (id) {
            case 1012:
                mWebView.goBack();
                break;
            case 1023:
                dismiss();
                break;
        }
    }

    @Override
    public void onSearch(String query) {

    }

    @Override
    public void onChangedSearchText(String query) {

    }
}
