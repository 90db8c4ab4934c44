package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.WebUtil;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.footer.view.FooterView;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

/**
 * First page of the stack: the shop's main page in a GlobalWebView. Links are routed as
 * SubFragment routes them; the footer follows the page's scrolling.
 */
public class HomeFragment extends BaseFragment implements GlobalWebView.OnScrollListener {

    GlobalWebView mWebView;
    private FooterView mFooterView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view and its page are built once and kept when the pager asks for the view again.
        if (mWebView == null) {
            mWebView = getView(inflater, R.layout.fragment_webview_home).findViewById(R.id.wv_body);
            mWebView.getCJWOWWebViewClient().setLoadingBar(mRootView.findViewById(R.id.loading_bar));
            mWebView.setOnScrollListener(this);
            setWebViewInterfaceListener();
            mWebView.loadUrl(URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_MAIN));
        }
        return mRootView;
    }

    public void setFooterView(FooterView view) {
        mFooterView = view;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Back on the first page the footer is shown and follows scrolling again, whatever the pages
     * above left it as.
     */
    @Override
    public void onVirtualResume() {
        super.onVirtualResume();

        if (mFooterView != null) {
            mFooterView.setFixedFooter(false);
            mFooterView.setEnabled(true);
            mFooterView.show();
        }
    }

    private void setWebViewInterfaceListener() {
        mWebView.getCJWOWWebViewClient().setOnWebViewClientListener(new OnWebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Login and logout links open the native login dialog instead of loading.
                if (uri.getPath().contains("/customer/account/login") || uri.getPath().contains("/customer/account/logout")) {
                    if (getActivity() != null) {
                        LoginDialog login = new LoginDialog();
                        mOpenWindow = login;
                        login.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                    }
                    return true;
                }
                // The main page, a bare host and other hosts load here; any other shop page opens
                // a new SubFragment.
                if (WebUtil.isMainPage(getContext(), url) || uri.getPathSegments().size() == 0
                        || !(url.startsWith(URLManager.getHost(getActivity())) || url.startsWith(URLManager.getHost(getActivity(), true)))) {
                    return false;
                }

                BaseFragment subFragment = new SubFragment();
                Bundle bundle = new Bundle();
                bundle.putString(REQUEST_URL, url);
                subFragment.setArguments(bundle);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showFragment(subFragment);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName) {
            }

            @Override
            public boolean redirectUrl(WebView view, String url) {
                return false;
            }

            @Override
            public void onImageUpload(String params) {
            }

            @Override
            public void onUpdateTitle(String title) {
            }

            @Override
            public void onListSelected(String params) {
            }
        });
    }

    /**
     * After the login dialog that this page opened, the page is reloaded as the logged-in user on
     * success, as SubFragment reopens its page.
     */
    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);

        if (mOpenWindow != null && "login_dialog".equalsIgnoreCase(mOpenWindow.getTag())) {
            mOpenWindow = null;
            if (intent.getBooleanExtra("success", false) && mWebView != null) {
                mWebView.reload(true);
            }
        }
    }

    @Override
    public void onLogout(Context context, Intent intent) {
        super.onLogout(context, intent);

        if (mWebView != null) {
            mWebView.reload(true);
        }
    }

    @Override
    public void onStartDragging(int type, int scrollY) {
        if (mFooterView != null) {
            mFooterView.onStartDragging(type, scrollY);
        }
    }

    @Override
    public void onScroll(int type, int scrollY) {
        if (mFooterView != null) {
            mFooterView.onScroll(type, scrollY);
        }
    }

    @Override
    public void onEndDragging(int type, int scrollY) {
        if (mFooterView != null) {
            mFooterView.onEndDragging(type, scrollY);
        }
    }

    @Override
    public void onEndScroll(int type, int scrollY) {
        if (mFooterView != null) {
            mFooterView.onEndScroll(type, scrollY);
        }
    }
}
