/*
 * Shows a web page for sharing inside a full-screen dialog. It is opened with either a URL to load
 * or a Message holding a WebViewTransport, through which this dialog's web view is handed to
 * another web view's new-window request. Each show overload sets one of mUrl and mResultMsg and
 * clears the other, and onCreateView picks its path from which one is set. When a page starts on a
 * non-http URL, it is turned into an Android intent and launched, or the app store is opened for
 * its package. After that the web view steps back after 100 ms.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.net.URISyntaxException;
import java.util.List;

public class ShareDialog extends DialogFragment implements OnHeaderItemListener {
    private HeaderView mHeaderView;
    GlobalWebView mWebView;
    String mUrl;
    /**
     * Message whose obj must be a WebView.WebViewTransport; it is only read in onCreateView.
     */
    Message mResultMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 21) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // The status bar colour is set on the dialog's own window, so it applies only while the
        // dialog is shown.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(76,199,76));
        }

        return dialog;
    }

    /**
     * mUrl is cleared so onCreateView takes the transport path instead of loading a stale URL.
     */
    public void show(FragmentManager manager, String tag, Message resultMsg) {
        mResultMsg = resultMsg;
        mUrl = null;
        super.show(manager, tag);
    }

    /**
     * mResultMsg is cleared so onCreateView loads this URL rather than reusing an earlier
     * transport.
     */
    public void show(FragmentManager manager, String tag, String url) {
        mUrl = url;
        mResultMsg = null;
        super.show(manager, tag);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_share, container);

        mHeaderView = view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setTitle("SHARE");
        mHeaderView.setOnHeaderItemClickListener(this);
        mWebView = view.findViewById(R.id.wv_body);
        mWebView.setTag(this);
        // With popups and multiple windows off, new-window requests from the shared page stay in
        // this web view.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        setWebViewInterfaceListener();

        // In the transport path the message's obj is cast to WebViewTransport, which throws
        // ClassCastException for any other object. sendToTarget then returns the message to its
        // handler carrying this web view as the new window.
        if(mResultMsg == null) {
            mWebView.loadUrl(mUrl);
        } else {
            WebView.WebViewTransport transport = (WebView.WebViewTransport)mResultMsg.obj;
            transport.setWebView(mWebView);
            mResultMsg.sendToTarget();
        }
        return view;
    }

    @Override
    public void dismiss() {
        if(getActivity() != null)
            BaseLoadingProgressView.dismiss(getActivity());

        // super.dismiss throws IllegalStateException once the activity has saved state; the
        // exception is swallowed and the dialog stays open.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView != null) {
            // When the fragment detaches, the page is asked to run window.close() in its own
            // script context.
            mWebView.loadUrl("javascript:window.close();");
        }
    }

    /**
     * WebViewClient 리스너 설정
     */
    private void setWebViewInterfaceListener(){
        GlobalWebViewClient wowWebViewClient = mWebView.getCJWOWWebViewClient();
        if(wowWebViewClient != null) {

            wowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onUpdateTitle(String title) {

                }

                @Override
                public void onImageUpload(String callbacUrl) {

                }

                @Override
                public void onListSelected(String type) {

                }

                @Override
                public void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName) {

                }

                @Override
                public boolean redirectUrl(WebView view, String redirectUrl) {
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CJOGLog.d("@@@@@@@@ : " + url);
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    // The overlay is shown on every page start, including the non-http ones
                    // handled below.
                    BaseLoadingProgressView.show(getActivity());
                    CJOGLog.d("!!!!! " + url);
                    if(!url.startsWith("http") && getActivity() != null) {
                        PackageManager pm = getActivity().getPackageManager();

                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            // Web content must not target specific components of this app
                            intent.setComponent(null);
                            intent.setSelector(null);
                            List<ResolveInfo> lst = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (lst.size() > 0) {
                                startActivity(intent);  //Intent 스마트폰으로 호출
                            } else {
                                if (intent.getPackage() != null && intent.getPackage().length() > 0) {
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                                    startActivity(marketIntent);  //마켓으로 이동
                                }
                            }

                        } catch (URISyntaxException e) {
                            e.printStackTrace();

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            List<ResolveInfo> lst=pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
                            if (lst.size() > 0) {
                                startActivity(intent);//Intent 스마트폰으로 호출
                            }
                        }

                        // After the hand-off, the web view steps back 100 ms later so it does not
                        // stay on the non-http URL. The Handler is bound to the looper of the
                        // thread running this callback.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mWebView.goBack();
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if(getActivity() != null)
                        BaseLoadingProgressView.dismiss(getActivity());

                    // The header's back button is enabled only when the web view has history to go
                    // back to.
                    if(mWebView.canGoBack()) {
                        mHeaderView.setEnableBackButton(true);
                    } else {
                        mHeaderView.setEnableBackButton(false);
                    }
                }
            });
        }
    }


    @Override
    public void onSearch(String search) {

    }

    @Override
    public void onChangedSearchText(String search) {

    }

    @Override
    public void onClick(int type, String url) {
        // Type 1023 closes the dialog, 1012 steps back in the web history, and any other type is
        // ignored.
        switch (type) {
            case 1023:
            {
                dismiss();
            }
            break;

            case 1012 : {
                mWebView.goBack();
            }
            break;
        }
    }
}
