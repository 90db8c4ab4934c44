/*
 * Shows one web page, whose URL comes from the fragment arguments, inside a GlobalWebView with a
 * header above it and an optional shared footer. The URL and the stored category data choose the
 * header type: none, search result, my zone, or a selector over channels or categories. Page
 * events from the web view client then route navigation and keep header and footer visibility in
 * step with layers and scrolling. Other pages on the own host open as new SubFragments, while
 * listed paths load in place. The flags in mFragmentState record the intended header and footer
 * state, which onVirtualResume applies again. The file pickers store a callback that
 * onActivityResult later answers under request code 2, 3 or 4.
 */
package com.cj.baseframeworks.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.volley.Response;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.util.CommonUtil;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.google.gson.Gson;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.footer.view.FooterView;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;
import com.melsatro.oshopping.view.webview.GlobalWebChromeClient;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebChromeClientListener;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubFragment extends BaseFragment implements GlobalWebView.OnScrollListener {

    /**
     * Last path segment of the request URL, or "" when the URL has none; the ".html", "onair" and
     * root category checks in several callbacks read it.
     */
    private String mLastPathSegment;
    /**
     * Path of the request URL without a trailing slash. Each in-app navigation compares its own
     * path with this one to decide whether to stay in this fragment; "/a/b/" is stored as "/a/b".
     */
    private String mPathSegment;
    /**
     * Login state last seen by this fragment. onVirtualResume compares it with the stored
     * preference and reloads the page when they differ, and a successful login through the dialog
     * sets it to true.
     */
    boolean bIsLogin = false;
    GlobalWebView mWebView;
    private HeaderView mHeaderView;
    private FooterView mFooterView;
    SwipeRefreshLayout mRefreshLayout;

    View mRootView;
    private View mLoadView;

    /**
     * Selector list that header item 1024 adds into R.id.layout_layer; a new one is built on each
     * click.
     */
    private SelectLayerFragment mSelectLayer = null;

    /**
     * Either the channel list (onair pages) or the items of category module 0; null means the
     * header is not a selector, and only then may page titles replace the header title.
     */
    private ArrayList mCategories;

    /**
     * Stays 0 in every assignment here, so only the first category module is ever searched.
     */
    int iCurrentCategoryModule = 0;
    /**
     * Index into mCategories of the entry whose name the header shows; the selector opens with it
     * checked.
     */
    int iCurrentCategoryIndex = 0;

    /**
     * URL that onPageStarted saw when the loading path differed from this fragment's path. A
     * navigation to exactly this URL loads in place; it is cleared after each routing decision and
     * when a page finishes.
     */
    private String mRedirectCheckUrl = null;

    /**
     * Script that the page passed when it opened a layer; dismissLayer runs it to let the page
     * close its own layer.
     */
    private String layerCloseCallback = null;

    /**
     * Added in onVirtualResume and removed in onVirtualPause, so it reacts only while this
     * fragment is the visible one.
     */
    View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mFooterView == null) return;
            if (mLastPathSegment == null) return;
            if(mWebView == null || mWebView.getUrl() == null) { return; }

            // Old height of the view; 0 or less means there was no earlier layout to compare
            // against.
            int lastVisibility = oldBottom - oldTop;
            if (lastVisibility <= 0) return;
            // A layout pass that keeps the same height changes nothing for the footer.
            if (v.getHeight() == lastVisibility) { return; }
            // Example: the old bounds were 0..1000 and the footer is 150 tall. A new bottom of
            // 1200 is more than 1150, so the view grew by more than a footer height and the footer
            // may come back. Growth of 150 or less, or any shrink, hides it.
            if (bottom > oldBottom + mFooterView.getHeight()) {
                // The footer stays hidden while a layer is open, on an .html page outside the root
                // category, or on a product page; otherwise it shows and scrolls freely.
                if (!isShowingLayer() && ((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !mWebView.getUrl().contains(URLManager.rootCategoryPath())) || mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id"))) {
                    mFooterView.setFixedFooter(true);
                    mFooterView.hide();
                } else {
                    mFooterView.setFixedFooter(false);
                    mFooterView.show();
                }
            } else {
                mFooterView.setFixedFooter(true);
                mFooterView.hide();
            }
        }
    };

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Marks this fragment as the active one; the layer and page-finished callbacks touch the
        // footer only while this is true.
        bIsActive = true;
        // The view tree is built only when none is held or its id differs. Otherwise the held
        // view, with its loaded page and listeners, is returned unchanged.
        if (mLoadView == null || mLoadView.getId() != R.layout.fragment_webview_sub) {
            mLoadView = getView(inflater, R.layout.fragment_webview_sub);
            mWebView = mLoadView.findViewById(R.id.wv_body);
            // The page load shows and hides this loading bar through the web view client.
            mWebView.getCJWOWWebViewClient().setLoadingBar(mLoadView.findViewById(R.id.loading_bar));

            Bundle arguments = getArguments();
            // The caller must put REQUEST_URL in the arguments, as goUrl and the navigation code
            // do; the URL is parsed and loaded unchecked.
            String url = arguments.getString(REQUEST_URL);

            Uri uri = Uri.parse(url);

            uri.getPathSegments();
            mLastPathSegment = uri.getLastPathSegment();
            // An empty last segment keeps the later contains() and endsWith() calls from throwing.
            // Every string contains and ends with "", so the search result and my zone checks
            // below skip an empty segment.
            if (mLastPathSegment == null) {
                mLastPathSegment = "";
            }

            // Trimming the slash lets "/x/" and "/x" count as the same page in
            // shouldOverrideUrlLoading.
            mPathSegment = uri.getPath();
            if(mPathSegment.endsWith("/")) {
                mPathSegment = mPathSegment.substring(0, mPathSegment.length() - 1);
            }

            // Snapshot that onVirtualResume compares against to detect a login or logout made
            // elsewhere.
            bIsLogin = MallSharedPreference.getIsLogin(getContext());

            mWebView.loadUrl(url);
            mWebView.setOnScrollListener(this);

            mHeaderView = mLoadView.findViewById(R.id.layout_header);
            // Default state: the header and footer are shown, not fixed, and enabled. The branches
            // below and the page callbacks change these flags, and onVirtualResume applies them.
            mFragmentState.putBoolean("show_header", true);
            mFragmentState.putBoolean("fixed_header", false);
            mFragmentState.putBoolean("show_footer", true);
            mFragmentState.putBoolean("fixed_footer", false);
            mFragmentState.putBoolean("enable_header", true);
            mFragmentState.putBoolean("enable_footer", true);

            // The header type is chosen by the first test that matches. Another host gives none, a
            // search URL gives search result, a my zone URL gives my zone, and "onair" gives a
            // channel selector. The root category path gives a category selector; anything else is
            // matched against the categories. The host test asks whether the configured host
            // string contains the page host, so a host that is part of that string counts as one's
            // own.
            if (uri.getHost() != null && URLManager.getHost(getActivity()).contains(uri.getHost()) == false) {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
            } else if(!mLastPathSegment.isEmpty() && URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_SEARCH).contains(mLastPathSegment)) {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH_RESULT);
            } else if(!mLastPathSegment.isEmpty() && URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_MYZONE).endsWith(mLastPathSegment)) {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.MYZONE);
                mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
            } else if(mLastPathSegment.contains("onair")) {
                // Channels come from the category JSON in the preferences, parsed again on each
                // creation.
                Gson gson = new Gson();
                MenuCategoryData categoryData = gson.fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);
                // With no channels stored, the page keeps its own title and there is nothing to select.
                if (categoryData != null && categoryData.channels != null && categoryData.channels.size() > 0) {
                    mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                    mCategories = categoryData.channels;

                    // iCurrentCategoryIndex is still 0 here, so the first channel's name becomes
                    // the title.
                    mHeaderView.setTitle(categoryData.channels.get(iCurrentCategoryIndex).name);
                }
                mHeaderView.setFixedHeader(true);

                // Recorded as well, so that onVirtualResume keeps the header fixed after returning
                // to this fragment.
                mFragmentState.putBoolean("fixed_header", true);
            } else if(url.contains(URLManager.rootCategoryPath())) {
                mFragmentState.putBoolean("fixed_header", true);

                Gson gson = new Gson();
                MenuCategoryData categoryData = gson.fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);

                // Only module 0 is searched, and only when the stored data parsed and lists at
                // least one module.
                if(categoryData != null && categoryData.categories.size() > 0) {
                    ArrayList<MenuCategoryData.CategoryItem> categories = categoryData.categories.get(iCurrentCategoryModule).items;
                    // Finds the top-level item whose URL, or one of whose child URLs, is a prefix
                    // of the request URL. For example, a request under item 2's child URL selects
                    // index 2, so the header shows item 2's name.
                    for(int i = 0; i < categories.size(); i++) {
                        MenuCategoryData.CategoryItem item = categories.get(i);

                        if(url.startsWith(item.url)) {
                            iCurrentCategoryModule = 0;
                            iCurrentCategoryIndex = i;

                            mCategories = categoryData.categories.get(iCurrentCategoryModule).items;
                            break;
                        } else if(item.items != null) {
                            for (int j = 0; j < item.items.size(); j++) {
                                if(url.startsWith(item.items.get(j).url)) {
                                    iCurrentCategoryModule = 0;
                                    iCurrentCategoryIndex = i;

                                    mCategories = categoryData.categories.get(iCurrentCategoryModule).items;
                                    // This break leaves only the inner loop, so the outer scan
                                    // goes on and a later matching item replaces the index.
                                    break;
                                }
                            }
                        }
                    }

                    // mCategories starts as null in a new fragment, so non-null here means the
                    // scan found a match.
                    if(mCategories != null) {
                        mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                        // categories is the same list that mCategories now holds, so the title
                        // matches the selector's checked entry.
                        mHeaderView.setTitle(categories.get(iCurrentCategoryIndex).name);
                    } else {
                        // No match on a root category page: there is no selector, but the header
                        // stays fixed as recorded above.
                        mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
                    }
                }
            } else {
                // Every other own-host page: a category match gives a fixed selector header, and
                // otherwise there is no header type and a footer rule applies.
                Gson gson = new Gson();
                MenuCategoryData categoryData = gson.fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);

                boolean bIsContainCategory = false;
                String categoryTitle = "";
                if(categoryData != null && categoryData.categories.size() > 0) {
                    ArrayList<MenuCategoryData.CategoryItem> categories = categoryData.categories.get(iCurrentCategoryModule).items;
                    for(int i = 0; i < categories.size(); i++) {
                        MenuCategoryData.CategoryItem item = categories.get(i);

                        if(url.startsWith(item.url)) {
                            bIsContainCategory = true;
                            iCurrentCategoryModule = 0;
                            iCurrentCategoryIndex = i;

                            mCategories = categoryData.categories.get(iCurrentCategoryModule).items;
                            break;
                        } else if(item.items != null) {
                            for (int j = 0; j < item.items.size(); j++) {
                                // Same prefix match as above: a match on a child URL selects its
                                // top-level item, and the outer scan continues after the inner
                                // break.
                                if(url.startsWith(item.items.get(j).url)) {
                                    bIsContainCategory = true;
                                    iCurrentCategoryModule = 0;
                                    iCurrentCategoryIndex = i;

                                    mCategories = categoryData.categories.get(iCurrentCategoryModule).items;
                                    break;
                                }
                            }
                        }
                    }

                    if(mCategories != null) {
                        categoryTitle = categories.get(iCurrentCategoryIndex).name;
                    }
                }

                if (bIsContainCategory == true) {
                    mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                    mHeaderView.setTitle(categoryTitle);
                    mFragmentState.putBoolean("fixed_header", true);
                } else {
                    // Cleared so that page titles may replace the header title through
                    // onUpdateTitle.
                    mCategories = null;
                    mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);

                    // True for an .html segment outside the root category key and path whose URL
                    // also passes the custom category check.
                    boolean bIsCustom = (mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !url.contains(URLManager.rootCategoryPath()) && URLManager.checkCustomCategoryPath(url)) ? true : false;
                    // A custom category page that is not a product page keeps the default visible
                    // footer with a header that scrolls away. Every other page here hides the
                    // footer and fixes it.
                    if (bIsCustom && (url == null || !url.contains("product/view/id"))) {
                        mFragmentState.putBoolean("fixed_header", false);
                    } else {
                        mFragmentState.putBoolean("show_footer", false);
                        mFragmentState.putBoolean("fixed_footer", true);
                    }
                }

                // Only this branch sets the cart count at creation; onVirtualResume refreshes it
                // for all header types.
                mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            }

            // Header clicks are dispatched by item id. 1025 and 1026 open the notification and
            // setting web URLs as new SubFragments, and 1024 opens the selector over mCategories.
            mHeaderView.setOnHeaderItemClickListener(new OnHeaderItemListener() {
                @Override
                public void onClick(int id, String extra) {
                    switch (id) {
                        case 1013:                // 통합 검색 보기
                            SearchDialog search = new SearchDialog();
                            search.show(getActivity().getSupportFragmentManager(), "search_dialog", true);
                            break;
                        case 1027:                // QR 코드 스캔
                            ((BaseActivity) getActivity()).goQrcodeScan();
                            break;
                        case 1014:                    // 장바구니 보기
                            goCart();
                            break;
                        case 1025:
                            goUrl(URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_NOTI));
                            break;
                        case 1026:
                            goUrl(URLManager.getWebUrl(getActivity(), URLConstants.WEB_URL_KEY_SETTING));
                            break;
                        case 1012:                  // 뒤로가기
                            goBack();
                            break;
                        case 1024:        // 채널 선택
                            // The header stays marked as selected until the layer reports a pick
                            // or a cancel.
                            mHeaderView.setSelected(true);

                            mSelectLayer = new SelectLayerFragment();
                            mSelectLayer.setDatas(mCategories, iCurrentCategoryIndex);
                            mSelectLayer.setOnEventListener(new SelectLayerFragment.OnEventListener() {
                                @Override
                                public void onItemClick(int position, long itemId) {
                                    // position indexes mCategories. A category item loads its own
                                    // URL in this web view, and a channel is handed to the page's
                                    // selectOnairChannel script by id. The title is set at once,
                                    // and onUpdateTitle leaves it alone because mCategories is not
                                    // null.
                                    iCurrentCategoryIndex = position;

                                    MenuCategoryData.Item item = (MenuCategoryData.Item) mCategories.get(position);
                                    if (item instanceof MenuCategoryData.CategoryItem) {
                                        mWebView.loadUrl(((MenuCategoryData.CategoryItem)item).url);
                                    } else {
                                        // The id is placed inside a single-quoted JavaScript
                                        // string literal.
                                        mWebView.loadUrl("javascript:selectOnairChannel('" + item.id + "')");
                                    }

                                    mHeaderView.setTitle(item.name);
                                    mHeaderView.setSelected(false);
                                }

                                @Override
                                public void onCancel() {
                                    mHeaderView.setSelected(false);
                                }
                            });

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // The layer goes into the activity's R.id.layout_layer container,
                            // above this fragment's views.
                            ft.add(R.id.layout_layer, mSelectLayer);
                            ft.commit();
                            break;
                    }
                }

                @Override
                public void onChangedSearchText(String text) {

                }

                @Override
                public void onSearch(String keyword) {

                }
            });

            // Page callbacks need mWebView and mHeaderView, so they are wired only after both are
            // looked up.
            setWebViewInterfaceListener();
        }

        // Later calls return the same view, so the page survives a rebuilt fragment view.
        return mLoadView;
    }

    /**
     * Opens url as a new SubFragment that the activity shows over this one.
     */
    private void goUrl(String url) {
        BaseFragment fragment = new SubFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REQUEST_URL, url);
        fragment.setArguments(bundle);
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }


    @Override
    public void onResume() {
        // Null before onCreateView has built the view, so the lifecycle calls skip the web view
        // then.
        if(mWebView != null) {
            mWebView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if(mWebView != null) {
            mWebView.onPause();
        }

        super.onPause();
    }

    /**
     * Runs when this fragment becomes the visible page. It resumes the web view, reloads on a
     * login change, refreshes the counts and applies the recorded header and footer flags.
     */
    @Override
    public void onVirtualResume() {
        super.onVirtualResume();

        if (mWebView != null) {
            mWebView.onResume();
            // Paired with the removal in onVirtualPause, so only the visible fragment adjusts the
            // shared footer on layout changes.
            mWebView.addOnLayoutChangeListener(mOnLayoutChangeListener);

            boolean isLogin = MallSharedPreference.getIsLogin(getContext());
            // A login or logout made elsewhere while this page was hidden triggers one reload, and
            // the new state is stored so the reload is not repeated.
            if(bIsLogin != isLogin) {
                bIsLogin = isLogin;

                mWebView.reload(true);
            }

            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));

            // The flags written by page and layer callbacks while the fragment was hidden take
            // effect here.
            mHeaderView.setFixedHeader(mFragmentState.getBoolean("fixed_header"));
            mHeaderView.setEnabled(mFragmentState.getBoolean("enable_header"));
        }

        // The footer exists only after setFooterView, so fragments without one skip every footer
        // step.
        if(mFooterView != null) {
            mFooterView.setFixedFooter(mFragmentState.getBoolean("fixed_footer"));
            mFooterView.setEnabled(mFragmentState.getBoolean("enable_footer"));
            if(mFragmentState.getBoolean("show_footer")) {
                mFooterView.show();
            } else {
                mFooterView.hide();
            }

        }
    }

    @Override
    public void onVirtualPause() {
        super.onVirtualPause();

        if (mWebView != null) {
            mWebView.onPause();
            // Without this removal a hidden fragment would keep moving the footer that the visible
            // one uses.
            mWebView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }


    /**
     * Hands in the footer shared with other pages; every footer step in this class is skipped
     * while it is null.
     */
    public void setFooterView(FooterView view) {
        mFooterView = view;
    }

    /**
     * Connects the page callbacks: navigation routing, title and list updates, layer show and
     * hide, page start and finish, and the file choosers.
     */
    private void setWebViewInterfaceListener() {
        GlobalWebViewClient webViewClient = mWebView.getCJWOWWebViewClient();
        if (webViewClient != null) {
            webViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onImageUpload(String callbackUrl) {
                    // The page's callback is held until onActivityResult uploads the pick, under
                    // request code 4.
                    mImageUploadCallback = callbackUrl;

                    // Request code 4 sends the pick to onActivityResult's upload branch rather
                    // than to a web view file callback.
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 4);
                }

                @Override
                public void onUpdateTitle(String title) {
                    // Page titles replace the header title only when the header is not a selector.
                    // Each title is cached by path, so onPageStarted and onLocaleChanged can show
                    // it before the page reports it again.
                    if(mCategories == null && !TextUtils.isEmpty(title)) {
                        mHeaderView.setTitle(title);

                        Uri realUri = Uri.parse(mWebView.getUrl());
                        TitleCacheManager.instance().setTitle(realUri.getPath(), title);
                    }
                }

                @Override
                public void onListSelected(String id) {
                    // The page reports a selected entry by id. The search matches a top-level item
                    // or one of its children without regard to case, and it always shows the
                    // top-level item's name.
                    if (mCategories == null) return;

                    ArrayList<MenuCategoryData.Item> categories = (ArrayList<MenuCategoryData.Item>) mCategories;
                    for(int i = 0; i < categories.size(); i++) {
                        MenuCategoryData.Item item = categories.get(i);
                        if (id.equalsIgnoreCase(item.id)) {
                            iCurrentCategoryIndex = i;

                            mHeaderView.setTitle(item.name);
                            break;
                        }else if (item instanceof MenuCategoryData.CategoryItem) {
                            MenuCategoryData.CategoryItem subCategory = (MenuCategoryData.CategoryItem)item;
                            if(subCategory.items != null) {
                                for(int j = 0; j < subCategory.items.size(); j++) {
                                    MenuCategoryData.Item subItem = subCategory.items.get(j);
                                    if (id.equalsIgnoreCase(subItem.id)) {
                                        iCurrentCategoryIndex = i;

                                        mHeaderView.setTitle(item.name);
                                        // This break leaves only the child loop, so the scan
                                        // continues and a later top-level match can still replace
                                        // the index and title.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onEventLayer(boolean opaque, boolean bShow, String closeCallbackName) {
                    // An opaque layer hides the header and footer. Any other layer leaves them
                    // visible but disabled until the layer closes.
                    if (opaque) {
                        if (bShow) {
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(true);
                                mHeaderView.hide();
                            }
                            // The footer is shared, so a fragment that is not active must not hide
                            // it.
                            if (mFooterView != null && bIsActive) {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                            }

                            layerCloseCallback = closeCallbackName;
                            showLayer();

                            // Recorded so that returning to this fragment while the layer is open
                            // keeps both bars hidden.
                            mFragmentState.putBoolean("show_header", false);
                            mFragmentState.putBoolean("fixed_header", true);

                            mFragmentState.putBoolean("show_footer", false);
                            mFragmentState.putBoolean("fixed_footer", true);
                        } else {
                            if (mHeaderView != null) {
                                // Selector headers and onair pages keep a fixed header after the
                                // layer closes; other pages let it scroll away again.
                                if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT || mWebView.getUrl().contains("onair")) {
                                    mHeaderView.setFixedHeader(true);

                                    mFragmentState.putBoolean("fixed_header", true);
                                } else {
                                    mHeaderView.setFixedHeader(false);

                                    mFragmentState.putBoolean("fixed_header", false);
                                }

                                mHeaderView.show();

                                mFragmentState.putBoolean("show_header", true);
                            }
                            if (mFooterView != null && bIsActive) {
                                // Same footer rule as the layout listener: .html pages outside the
                                // root category and product pages keep the footer hidden.
                                if ((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !mWebView.getUrl().contains(URLManager.rootCategoryPath())) || mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id")) {
                                    mFooterView.setFixedFooter(true);
                                    mFooterView.hide();

                                    mFragmentState.putBoolean("show_footer", false);
                                    mFragmentState.putBoolean("fixed_footer", true);
                                } else {
                                    mFooterView.setFixedFooter(false);
                                    mFooterView.show();

                                    mFragmentState.putBoolean("show_footer", true);
                                    mFragmentState.putBoolean("fixed_footer", false);
                                }
                            }

                            // Cleared before dismissLayer because the page closed the layer
                            // itself, so no close script is sent back to it.
                            layerCloseCallback = null;

                            dismissLayer();
                        }
                    } else {
                        if (bShow) {
                            layerCloseCallback = closeCallbackName;

                            showLayer();
                            // Disabling rather than hiding keeps the bars visible but unusable
                            // under a non-opaque layer; the flags keep this state across a virtual
                            // resume.
                            mHeaderView.setEnabled(false);
                            if(mFooterView != null) {
                                mFooterView.setEnabled(false);
                            }

                            mFragmentState.putBoolean("enable_header", false);
                            mFragmentState.putBoolean("enable_footer", false);
                        } else {
                            layerCloseCallback = null;
                            dismissLayer();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CJOGLog.d(" >>>>> : " + url);

                    Uri uri = Uri.parse(url);
                    if (uri.getPath().contains("/customer/account/login") || uri.getPath().contains("/customer/account/logout")) {
                        if (getActivity() != null) {
                            LoginDialog login = new LoginDialog();
                            // Kept so that onLogin can close this dialog when the login result
                            // arrives.
                            mOpenWindow = login;
                            login.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        }
                    } else {
                        // The main page is not opened again; every fragment above it is dismissed
                        // instead.
                        if (WebUtil.isMainPage(getContext(), url)) {
                            ((BaseActivity) getActivity()).dismissAllFragment(false);
                        } else if (url.startsWith(URLManager.getHost(getActivity())) || url.startsWith(URLManager.getHost(getActivity(), true))) {
                            List<String> path = uri.getPathSegments();
                            // A bare host URL with no path loads in place.
                            if (path.size() == 0) {
                                layerCloseCallback = null;
                                mRedirectCheckUrl = null;
                                return false;
                            }

                            String realPath = uri.getPath();
                            if(realPath.endsWith("/")) {
                                realPath = realPath.substring(0, realPath.length() - 1);
                            }

                            // Because && binds tighter than ||, the first test needs a stored
                            // redirect URL. Example: this fragment has "/a/b" and the link goes to
                            // "/a/b/?p=2". Its trimmed path "/a/b" matches, so the page loads in
                            // place; the query is not part of the path.
                            if (mRedirectCheckUrl != null && mRedirectCheckUrl.equalsIgnoreCase(url) || realPath.equalsIgnoreCase(mPathSegment) || realPath.contains(URLManager.rootCategoryKey()) || URLManager.checkCustomCategoryPath(realPath)) {
                                layerCloseCallback = null;
                                mRedirectCheckUrl = null;

                                // A navigation that stays in place shows the header again if a
                                // layer hid it; a non-selector header also scrolls freely again.
                                if (isShowingLayer() && mHeaderView != null) {
                                    if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT) {
                                        mHeaderView.show();

                                        mFragmentState.putBoolean("show_header", true);
                                    } else {
                                        mHeaderView.show();
                                        mHeaderView.setFixedHeader(false);

                                        mFragmentState.putBoolean("show_header", true);
                                        mFragmentState.putBoolean("fixed_header", false);
                                    }
                                }

                                return false;
                            } else if (mPathSegment.contains("checkout") && realPath.contains("checkout")) {
                                return false;
                            } else {
                                // Before another page opens, the open layer is closed and the page
                                // gets its close script.
                                if (isShowingLayer() && layerCloseCallback != null) {
                                    dismissLayer();
                                    // dismissLayer has run the script, unless it kept the layer open.
                                    if (isShowingLayer()) mWebView.loadUrl("javascript:" + layerCloseCallback + ";");
                                }

                                BaseFragment subFragment = new SubFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(REQUEST_URL, url);
                                subFragment.setArguments(bundle);

                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).showFragment(subFragment);
                                }
                            }
                        } else {
                            return false;
                        }
                    }

                    // Every handled case clears the redirect candidate, so it applies only to the
                    // navigation right after the page start that set it.
                    mRedirectCheckUrl = null;

                    return true;
                }

                @Override
                public void onPageStarted(final WebView view, String url) {
                    Uri uri = Uri.parse(url);

                    if (!uri.getPath().equalsIgnoreCase(mPathSegment)) {
                        mRedirectCheckUrl = url;
                    }

                    // Shows the cached title at once, before the page reports its own.
                    if (TitleCacheManager.instance().hasPath(uri.getPath())) {
                        mHeaderView.setTitle(TitleCacheManager.instance().getTitle(uri.getPath()));
                    }

                    // A page that starts under an open layer resets all flags to a visible,
                    // scrollable header and footer. The selector and non-selector branches write
                    // the same values.
                    if(isShowingLayer()) {

                        mFragmentState.putBoolean("show_header", true);
                        mHeaderView.show();

                        if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT) {
                            mFragmentState.putBoolean("fixed_header", false);
                            mHeaderView.setFixedHeader(false);
                        } else {
                            mFragmentState.putBoolean("fixed_header", false);
                            mHeaderView.setFixedHeader(false);
                        }

                        mFragmentState.putBoolean("show_footer", true);
                        mFragmentState.putBoolean("fixed_footer", false);

                        mFragmentState.putBoolean("enable_header", true);
                        mFragmentState.putBoolean("enable_footer", true);
                    }

                    // The progress view shown here is dismissed in onPageFinished.
                    BaseLoadingProgressView.show(getActivity());

                    if (url.contains("ajaxSetNotification") && getActivity() != null) {
                        // After 10 * 1000 ms, that is 10 seconds, the request broadcast is sent,
                        // but only if the fragment is still attached to an activity.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(new Intent("global.event.ACTION_REQUEST"));
                                }
                            }
                        }.sendEmptyMessageDelayed(0, 10 * 1000);
                    }
                }



                @Override
                public void onPageFinished(WebView view, String url) {
                    BaseLoadingProgressView.dismiss(getActivity());

                    if (getActivity() != null) {
                        if (!url.contains("#max-widget")) {
                            // Since || binds looser than &&, the result is true either for an
                            // .html page outside the root category that fails the custom category
                            // check, or for any product page. This test negates the custom check,
                            // unlike the one in onCreateView.
                            boolean bIsCustom = (mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && mWebView.getUrl() != null && !mWebView.getUrl().contains(URLManager.rootCategoryPath()) && !URLManager.checkCustomCategoryPath(mWebView.getUrl())) || mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id") ? true : false;


                            if (bIsCustom) {
                                if (bIsActive) {
                                    if (mFooterView != null) {
                                        mFooterView.setFixedFooter(true);
                                        mFooterView.hide();

                                        ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                                    }
                                }

                                mFragmentState.putBoolean("show_footer", false);
                                mFragmentState.putBoolean("fixed_footer", true);
                            } else {
                                if (bIsActive) {
                                    if (mFooterView != null) {
                                        mFooterView.setFixedFooter(false);
                                        mFooterView.show();

                                        ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                                    }
                                }

                                mFragmentState.putBoolean("show_footer", true);
                                mFragmentState.putBoolean("fixed_footer", false);
                            }
                        }
                    }

                    // Cleared so a stale redirect URL cannot keep a later navigation in place.
                    mRedirectCheckUrl = null;
                }

                @Override
                public boolean redirectUrl(WebView view, String url) {
                    return false;
                }
            });
        }

        // The chrome client's file choosers use request code 3 for the array callback and 2 for
        // the single-URI one.
        GlobalWebChromeClient webChromeClient = mWebView.getCJWOWWebChromeClient();
        if (webChromeClient != null) {
            webChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener() {
                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    filePathCallbackLollipop = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    filePathCallbackNormal = uploadMsg;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
                }
            });
        }
    }

    /**
     * Each callback is stored here until onActivityResult answers it and then clears it.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private String mImageUploadCallback;
    /**
     * Delivers the file chooser result to whichever callback the matching request code stored, and
     * uploads a review image, whose server answer goes to the page's callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: single file chooser, 3: multi file chooser (Lollipop and later)
        if(requestCode == 2) {
            if (null == filePathCallbackNormal) return;
            // A cancelled pick or missing data still answers the page, with null, so the chooser
            // is released.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallbackNormal.onReceiveValue(result);
            // Cleared so a later result with this code cannot answer the same request twice.
            filePathCallbackNormal = null;
        } else if(requestCode == 3) {
            if (null == filePathCallbackLollipop) return;
            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallbackLollipop = null;
        } else if(requestCode == 4) {
            // A cancelled pick, or one that is no gallery image, uploads nothing and calls nothing.
            final String callback = mImageUploadCallback;
            mImageUploadCallback = null;
            // The picked URI is resolved to a file path through CommonUtil; no path means nothing
            // to upload.
            String path = data == null || resultCode != Activity.RESULT_OK ? null : CommonUtil.getImageNameToUri(getActivity(), data.getData());
            if (callback == null || path == null) return;
            ((BaseActivity) getActivity()).requestMultipart(URLManager.getAPIUrl(getActivity(), URLConstants.API_KEY_IMAGE_UPLOAD), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw server response becomes the argument of the page's callback, as in
                    // callback(response).
                    mWebView.loadUrl("javascript:" + callback + "(" + response + ")");
                }
            }, null, new File(path));
        }
    }

    @Override
    public void dismissLayer() {
        if (bIsShowLayer == true && layerCloseCallback != null) {
            if (layerCloseCallback.contains("chatWindowCheck")) {
                return;
            } else if (layerCloseCallback.endsWith(")")) {
                CJOGLog.d("layerCloseCallback : " + layerCloseCallback);
                mWebView.loadUrl("javascript:" +layerCloseCallback + ";");
            } else {
                mWebView.loadUrl("javascript:" + layerCloseCallback + "();");
            }
        }

        // After the base class closes the layer, both bars are enabled again and recorded as
        // enabled.
        super.dismissLayer();

        if (mHeaderView != null) {
            mHeaderView.setEnabled(true);

            mFragmentState.putBoolean("enable_header", true);
        }
        if(mFooterView != null) {
            mFooterView.setEnabled(true);

            mFragmentState.putBoolean("enable_footer", true);
        }
    }

    @Override
    public void onStartDragging(int type, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onStartDragging(type, scrollY);
        }

        if(mFooterView != null) {
            mFooterView.onStartDragging(type, scrollY);
        }
    }


    @Override
    public void onScroll(int type, int scrollY) {
        if(mHeaderView != null) {
            mHeaderView.onScroll(type, scrollY);
        }

        if(mFooterView != null) {
            mFooterView.onScroll(type, scrollY);
        }
    }

    @Override
    public void onEndDragging(int type, int scrollY) {
        if(mHeaderView != null) {
            mHeaderView.onEndDragging(type, scrollY);
        }

        if(mFooterView != null) {
            mFooterView.onEndDragging(type, scrollY);
        }
    }

    @Override
    public void onEndScroll(int type, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onEndScroll(type, scrollY);
        }

        if (mFooterView != null) {
            mFooterView.onEndScroll(type, scrollY);

            // Example: scroll height 3000, view height 1800 and header height 150 give 1050. At
            // scrollY 1060, a footer that is not fixed and is moved down is shown again at the
            // page end.
            CJOGLog.d("TT :" + (mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight()));
            if((mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight() <= scrollY && mFooterView.getFixedFooter() == false && mFooterView.getTranslationY() > 0)) {
                mFooterView.show();
            }
        }
    }

    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);

        if(mOpenWindow != null && mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {
            mOpenWindow.dismiss();
            mOpenWindow = null;

            if (intent.getBooleanExtra("success", false)) {
                bIsLogin = true;

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    // The new fragment takes this one's place rather than being stacked above it,
                    // so going back skips the logged-out page.
                    activity.dismissFragment(true, false);

                    SubFragment fragment = new SubFragment();
                    Bundle argument = new Bundle();
                    argument.putString(REQUEST_URL, getArguments().getString(REQUEST_URL));
                    fragment.setArguments(argument);
                    activity.showFragment(fragment, false);
                }
            } else {
                if(getActivity() != null && (mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0)) {
                    ((BaseActivity)getActivity()).dismissFragment(true);
                }
            }
        }

        // Counts depend on the session, so they are read again after every login broadcast.
        if(mHeaderView != null) {
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
        }
    }

    @Override
    public void onLogout(Context context, Intent intent) {
        super.onLogout(context, intent);

        if(mHeaderView != null) {
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
        }
    }

    @Override
    public void onCartCount(Context context, Intent intent) {
        super.onCartCount(context, intent);

        // A broadcast without the count extra leaves the header unchanged.
        String count = intent.getStringExtra("extra_cart_count");
        if(count != null && mHeaderView != null) {
            mHeaderView.setCartCount(count);
        }
    }

    @Override
    public void onNotiCount(Context context, Intent intent) {
        super.onNotiCount(context, intent);

        String count = intent.getStringExtra("extra_noti_count");
        if(count != null && mHeaderView != null) {
            mHeaderView.setNotiCount(count);
        }
    }

    @Override
    public void onLocaleChanged() {
        if (mHeaderView != null) {
            Uri realUri = Uri.parse(mWebView.getUrl());
            mHeaderView.setTitle(TitleCacheManager.instance().getTitle(realUri.getPath()));
        }
    }
}
