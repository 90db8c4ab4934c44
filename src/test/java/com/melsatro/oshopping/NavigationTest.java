/*
 * Robolectric tests of navigation once MainActivity has fully started: footer buttons, the page
 * stack and back handling, sub-page headers chosen by URL, and link routing in sub-pages. They
 * also cover how the header and footer move, the category and search dialogs, popup windows and
 * the login dialog. setUp waits until the splash is gone and the category and guide search data
 * are stored, then keeps the pager, footer and host in fields for the tests. The open, link and
 * click helpers each move the clock one second, so fragment transactions and posted work have run
 * before the next assertion. A WebView shadow gives getHandler a main-looper handler, which the
 * popup tests need when the chrome client's onCreateWindow is called.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.CategoryDialog;
import com.cj.baseframeworks.activity.QRGuideActivity;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SelectLayerFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.util.WebUtil;
import com.google.gson.Gson;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.footer.view.FooterView;
import com.melsatro.oshopping.view.header.view.HeaderView;
import com.melsatro.oshopping.view.header.view.HeaderView.TypeHeader;
import com.melsatro.oshopping.view.webview.GlobalWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import shopserver.ShopServer;

/** Footer, page stack, sub-page header and links, menu, search, popups, login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationTest.WebViewWithHandler.class)
public class NavigationTest {
    /** A real WebView answers getHandler with the UI thread's handler, as onCreateWindow needs. */
    @Implements(WebView.class)
    public static class WebViewWithHandler extends ShadowWebView {
        @Implementation
        protected Handler getHandler() {
            // A new main-looper handler on each call, so messages the app sends through it run
            // when the test advances the clock.
            return new Handler(Looper.getMainLooper());
        }
    }

    private ShopServer mServer;
    private MainActivity mActivity;
    /**
     * Holds the page stack: index 0 is home and sub-pages are pushed after it; getCurrentItem is
     * the page on top.
     */
    private BaseFragmentViewPager mPager;
    private FooterView mFooter;
    /**
     * Host from URLManager.getHost with true; in-host links below are built from it, as in mHost +
     * "/wishlist".
     */
    private String mHost;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        AppTestSupport.publishConfig(mServer);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start-up is done once the splash is gone and the menu and guide search data are stored.
        AppTestSupport.idleUntil(() -> {
            advance(1);
            // All three conditions must hold together, because the menu tests read stored category
            // data and the search tests read stored guide data, and neither store is tied to the
            // splash leaving.
            return mActivity.findViewById(R.id.splash) == null && !MallSharedPreference.getCategoryData(mActivity).isEmpty()
                    && !MallSharedPreference.getGuideSearchData(mActivity).isEmpty();
        });
        mPager = mActivity.findViewById(R.id.container);
        mFooter = mActivity.findViewById(R.id.layout_footer);
        mHost = URLManager.getHost(mActivity, true);
    }

    @After
    public void tearDown() {
        mServer.stop();
        AppTestSupport.reset();
    }

    /** Lets time pass; the pager's page scroll, which a drawn frame would move on, is moved on too. */
    private void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The null check is needed because setUp calls advance before mPager is assigned;
        // computeScroll then moves the pager's page scroll so getCurrentItem matches the page just
        // shown.
        if (mPager != null) {
            mPager.computeScroll();
        }
    }

    private BaseFragment top() {
        // The top page is the pager's current item, not necessarily the last fragment added.
        return mPager.getFragment(mPager.getCurrentItem());
    }

    private String topUrl() {
        // Each page carries the URL it was opened with in its "url" argument, which is read here
        // for the top page.
        return top().getArguments().getString("url");
    }

    private SubFragment open(String url) {
        SubFragment fragment = new SubFragment();
        Bundle argument = new Bundle();
        argument.putString("url", url);
        fragment.setArguments(argument);
        // Pushes the page through the activity's own showFragment; the one-second advance lets the
        // transaction and view creation run before the caller reads the page's views.
        mActivity.showFragment(fragment);
        advance(1);
        return fragment;
    }

    private static HeaderView header(Fragment fragment) {
        return fragment.getView().findViewById(R.id.layout_header);
    }

    private static GlobalWebView web(Fragment fragment) {
        return fragment.getView().findViewById(R.id.wv_body);
    }

    private boolean link(Fragment fragment, String url) {
        // Calls the page's client routing directly instead of loading the URL: true means the app
        // handled the link (a page, dialog or layer), false that the web view loads it in place.
        boolean handled = web(fragment).getCJWOWWebViewClient().shouldOverrideUrlLoading(web(fragment), url);
        advance(1);
        return handled;
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        advance(1);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(String tag) {
        // The caller chooses the fragment type through the unchecked cast; a tag with no fragment
        // gives null.
        return (T) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private SelectLayerFragment layer() {
        // The selector layer sits in the layout_layer container, so null here means no layer is
        // open.
        return (SelectLayerFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.layout_layer);
    }

    private static String lastUrl(Fragment fragment) {
        // Includes javascript: calls the app makes into the page, which the tests use to see which
        // page function was run.
        return shadowOf(web(fragment)).getLastLoadedUrl();
    }

    /** Home, menu, search, wish (opened, then reloaded when already there) and my zone. */
    @Test
    public void footerButtons() {
        click(mFooter, R.id.btn_footer_wish);
        BaseFragment wish = top();
        assertEquals(URLManager.getWebUrl(mActivity, 1012), topUrl());
        // A second wish press while wish is on top keeps the same page instance instead of pushing
        // another.
        click(mFooter, R.id.btn_footer_wish);
        assertSame(wish, top());
        // The repeated press reloads the page through history.go(0).
        assertEquals("javascript:history.go(0);", lastUrl(wish));
        click(mFooter, R.id.btn_footer_myzone);
        assertEquals(URLManager.getWebUrl(mActivity, 1007), topUrl());

        click(mFooter, R.id.btn_footer_menu);
        // Menu and search open dialog fragments found by tag, not pages in the pager.
        assertTrue(dialog("category_dialog") instanceof CategoryDialog);
        click(mFooter, R.id.btn_footer_search);
        assertTrue(dialog("search_dialog") instanceof SearchDialog);

        click(mFooter, R.id.btn_footer_home);
        assertEquals(0, mPager.getCurrentItem());
        // Home returns the pager to index 0 and calls goMainPage in the home page instead of
        // loading a URL.
        assertEquals("javascript:goMainPage();", lastUrl(mPager.getFragment(0)));
    }

    /** Links stack pages, once per URL within 500 ms; back closes a layer first. */
    @Test
    public void linksStackPagesAndBackReturns() {
        // From home, an in-host link other than the main page pushes a sub-page.
        assertTrue(link(mPager.getFragment(0), mHost + "/wishlist"));
        BaseFragment wish = top();
        assertTrue(wish instanceof SubFragment);
        web(wish).getCJWOWWebViewClient().shouldOverrideUrlLoading(web(wish), mHost + "/checkout/cart");
        web(wish).getCJWOWWebViewClient().shouldOverrideUrlLoading(web(wish), mHost + "/checkout/cart");
        advance(1);
        // The same cart URL twice within 500 ms opens only one page, so the stack is home, wish
        // and cart, a count of 3.
        assertEquals(3, mPager.getAdapter().getCount());
        BaseFragment cart = top();
        assertEquals(mHost + "/checkout/cart", topUrl());
        // After 500 ms the same URL opens again.
        assertTrue(link(wish, mHost + "/checkout/cart"));
        // More than 500 ms have passed since the last cart link, so the same URL now pushes a
        // second cart page.
        assertNotSame(cart, top());
        mActivity.onBackPressed();
        advance(1);
        // Back pops one page at a time: the second cart, then the first cart, then back to wish.
        assertSame(cart, top());
        mActivity.onBackPressed();
        advance(1);
        assertSame(wish, top());

        assertTrue(link(wish, "CJOGApp://EventLayer?state=1&callback=closeLayer"));
        // An EventLayer link with state=1 opens a layer on the current page instead of a new page.
        assertTrue(wish.isShowingLayer());
        mActivity.onBackPressed();
        advance(1);
        assertSame(wish, top());
        assertFalse(wish.isShowingLayer());
        // Back closes the layer before popping any page, then runs the callback named in the link
        // as a javascript call.
        assertEquals("javascript:closeLayer();", lastUrl(wish));
        mActivity.onBackPressed();
        advance(1);
        // With no layer open, back pops wish and returns to home at index 0.
        assertEquals(0, mPager.getCurrentItem());

        link(mPager.getFragment(0), mHost + "/wishlist");
        // A main-page link with a query, opened from a sub-page, returns to home at index 0
        // instead of stacking another page.
        assertTrue(link(top(), mHost + "/?from=link"));
        assertEquals(0, mPager.getCurrentItem());
    }

    /** The sub-page header by URL and each of its buttons, the selector layer included. */
    @Test
    public void subPageHeaderByUrlAndButtons() {
        MallSharedPreference.setNotiCount(mActivity, "4");
        // Counts are stored as strings: the cart count becomes the header badge text, and the
        // notification count makes the my-zone badge visible.
        MallSharedPreference.setCartCount(mActivity, "2");
        // A foreign host and a plain in-host page both get the NONE header type.
        assertEquals(TypeHeader.NONE, header(open("https://example.org/page")).getHeaderType());

        HeaderView wish = header(open(mHost + "/wishlist"));
        assertEquals(TypeHeader.NONE, wish.getHeaderType());
        assertEquals("2", ((TextView) wish.findViewById(R.id.header_cart_badge)).getText().toString());
        click(wish, R.id.header_search);
        assertTrue(dialog("search_dialog") instanceof SearchDialog);
        ((SearchDialog) dialog("search_dialog")).dismiss();
        click(wish, R.id.header_cart);
        assertEquals(URLManager.getWebUrl(mActivity, 1005), topUrl());
        click(header(top()), R.id.header_back);
        // Cart pushes the cart page, and that page's header back button pops it and returns to
        // wishlist.
        assertEquals(mHost + "/wishlist", topUrl());

        // The search results URL with a keyword appended, here "tv", gets the SEARCH_RESULT
        // header, whose QR button starts QRGuideActivity for a result.
        HeaderView search = header(open(URLManager.getWebUrl(mActivity, 1009) + "tv"));
        assertEquals(TypeHeader.SEARCH_RESULT, search.getHeaderType());
        click(search, R.id.header_qr);
        assertEquals(QRGuideActivity.class.getName(), shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        HeaderView myZone = header(open(URLManager.getWebUrl(mActivity, 1007)));
        assertEquals(TypeHeader.MYZONE, myZone.getHeaderType());
        assertEquals(View.VISIBLE, myZone.findViewById(R.id.header_noti_badge).getVisibility());
        click(myZone, R.id.header_noti);
        // The notification button pushes its page; back pops it so the my-zone header is on top
        // again for the settings click.
        assertEquals(URLManager.getWebUrl(mActivity, 1014), topUrl());
        mActivity.onBackPressed();
        click(myZone, R.id.header_settings);
        assertEquals(URLManager.getWebUrl(mActivity, 1015), topUrl());

        // Root category page: the selector lists the categories; a pick loads that category.
        SubFragment category = open(mHost + "/all-categories/kitchen/cookware.html");
        HeaderView selector = header(category);
        assertEquals(TypeHeader.SELECT, selector.getHeaderType());
        // The title shows the root category, not the child page.
        assertEquals("Kitchen", ((TextView) selector.findViewById(R.id.header_title)).getText().toString());
        click(selector, R.id.header_title);
        assertTrue(selector.isSelected());
        ListView list = layer().getView().findViewById(R.id.lv_select_layer);
        assertEquals(3, list.getCount());
        // The layer lists the three stored root categories, with row 1, the current root, checked.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        advance(1);
        // Picking row 0 loads that category's URL in the same page, renames the title, deselects
        // the header and removes the layer.
        assertEquals(mHost + "/all-categories/electronics.html", lastUrl(category));
        assertEquals("Electronics", ((TextView) selector.findViewById(R.id.header_title)).getText().toString());
        assertFalse(selector.isSelected());
        assertNull(layer());

        // Channel page: a pick selects the channel in the page; a cancel just closes.
        SubFragment onAir = open(mHost + "/onair.html");
        HeaderView channels = header(onAir);
        assertEquals(TypeHeader.SELECT, channels.getHeaderType());
        assertEquals("Live TV", ((TextView) channels.findViewById(R.id.header_title)).getText().toString());
        assertTrue(link(onAir, "CJOGApp://ListSelected?id=2"));
        // A ListSelected link from the page sets the title to that channel; id 2 gives "Plus
        // channel".
        assertEquals("Plus channel", ((TextView) channels.findViewById(R.id.header_title)).getText().toString());
        click(channels, R.id.header_title);
        ((ListView) layer().getView().findViewById(R.id.lv_select_layer)).performItemClick(null, 1, 1);
        advance(1);
        // Picking row 1 calls selectOnairChannel with id '2' in the page.
        assertEquals("javascript:selectOnairChannel('2')", lastUrl(onAir));
        click(channels, R.id.header_title);
        // A click on the layer's root view, outside the list, cancels the selection.
        layer().getView().performClick();
        advance(1);
        assertNull(layer());
        assertFalse(channels.isSelected());
        // Cancelling makes no new call into the page, so the last URL is still the earlier channel
        // call.
        assertEquals("javascript:selectOnairChannel('2')", lastUrl(onAir));

        // With no category data stored, a channel page has a plain header.
        MallSharedPreference.setCategoryData(mActivity, "");
        // With the category data cleared, the channel page no longer gets a selector header.
        assertEquals(TypeHeader.NONE, header(open(mHost + "/onair.html?day=2")).getHeaderType());
    }

    /** Link routing in a sub-page, and the header and footer by scroll, page type and layer. */
    @Test
    public void subPageRoutesLinksAndMovesBars() {
        SubFragment cart = open(URLManager.getWebUrl(mActivity, 1005));
        // None of these links opens a page: a trailing-slash variant of the cart URL, a category,
        // a promotion, checkout and a foreign host all load in the cart page itself.
        assertFalse(link(cart, URLManager.getWebUrl(mActivity, 1005) + "/"));
        assertFalse(link(cart, mHost + "/all-categories/beauty.html"));
        assertFalse(link(cart, mHost + "/promotion/flash-sale.html"));
        assertFalse(link(cart, mHost + "/checkout/onepage"));
        assertFalse(link(cart, "https://example.org/page"));
        assertSame(cart, top());
        // Logout is handled by the app and opens the login dialog.
        assertTrue(link(cart, mHost + "/customer/account/logout"));
        assertTrue(dialog("login_dialog") != null);
        ((android.support.v4.app.DialogFragment) dialog("login_dialog")).dismiss();
        // Order history is handled by pushing a new sub-page.
        assertTrue(link(cart, mHost + "/sales/order/history"));
        SubFragment orders = (SubFragment) top();

        HeaderView header = header(orders);
        web(orders).scrollTo(0, 400);
        advance(1);
        // In a sub-page, scrolling down to 400 slides the header up by its own height; scrolling
        // up to 100 brings it back to 0.
        assertEquals(-header.getHeight(), header.getTranslationY(), 0f);
        web(orders).scrollTo(0, 100);
        advance(1);
        assertEquals(0f, header.getTranslationY(), 0f);

        // An opaque layer hides both bars; closing it brings them back.
        assertTrue(link(orders, "CJOGApp://EventPopupLayer?state=1&callback=closePopup"));
        // An EventPopupLayer with state=1 hides the header and the footer together.
        assertEquals(-header.getHeight(), header.getTranslationY(), 0f);
        assertEquals(mFooter.getHeight(), mFooter.getTranslationY(), 0f);
        assertTrue(link(orders, "CJOGApp://EventPopupLayer?state=0"));
        // State 0 restores both bars to 0 and needs no callback in the link.
        assertEquals(0f, header.getTranslationY(), 0f);
        assertEquals(0f, mFooter.getTranslationY(), 0f);

        // A product page hides the footer once loaded; a category selector header stays put.
        SubFragment product = open(mHost + "/product/view/id/abc");
        // onPageFinished is called directly to run the page-loaded path for a product URL.
        web(product).getCJWOWWebViewClient().onPageFinished(web(product), mHost + "/product/view/id/abc");
        advance(1);
        assertTrue(mFooter.getFixedFooter());
        // A loaded product page fixes the footer and leaves it off screen by its own height.
        assertEquals(mFooter.getHeight(), mFooter.getTranslationY(), 0f);
        SubFragment category = open(mHost + "/all-categories/beauty.html");
        web(category).scrollTo(0, 400);
        advance(1);
        // A category page's selector header keeps translation 0 even when the page is scrolled
        // down to 400.
        assertEquals(0f, header(category).getTranslationY(), 0f);
    }

    /** Rules: WebUtil.isMainPage, and a category matched outside the root path. */
    @Test
    public void mainPageRuleAndCategoryMatch() {
        // isMainPage accepts the host with or without a trailing slash, with a query, and pages
        // under /cms/index/; other paths and other hosts are rejected.
        assertTrue(WebUtil.isMainPage(mActivity, mHost + "/"));
        assertTrue(WebUtil.isMainPage(mActivity, mHost));
        assertTrue(WebUtil.isMainPage(mActivity, mHost + "/?utm=app"));
        assertTrue(WebUtil.isMainPage(mActivity, mHost + "/cms/index/summer"));
        assertFalse(WebUtil.isMainPage(mActivity, mHost + "/wishlist"));
        assertFalse(WebUtil.isMainPage(mActivity, "https://example.org/"));

        Gson gson = new Gson();
        MenuCategoryData data = gson.fromJson(MallSharedPreference.getCategoryData(mActivity), MenuCategoryData.class);
        MenuCategoryData.CategoryItem gifts = new MenuCategoryData.CategoryItem();
        gifts.name = "Gifts";
        gifts.url = mHost + "/gifts.html";
        // Adds a "Gifts" item at mHost + "/gifts.html" to the first stored category, a URL outside
        // the /all-categories/ path.
        data.categories.get(0).items.add(gifts);
        // Written back so the header built for the next page reads the changed data.
        MallSharedPreference.setCategoryData(mActivity, gson.toJson(data));
        HeaderView header = header(open(mHost + "/gifts.html?p=2"));
        assertEquals(TypeHeader.SELECT, header.getHeaderType());
        // The page URL has a ?p=2 query and still matches the stored item, so the selector titles
        // itself "Gifts".
        assertEquals("Gifts", ((TextView) header.findViewById(R.id.header_title)).getText().toString());
    }

    /** The menu lists the stored categories; a pick opens that page. */
    @Test
    public void categoryDialogOpensPickedCategory() {
        click(mFooter, R.id.btn_footer_menu);
        ListView list = dialog("category_dialog").getView().findViewById(R.id.lv_category);
        // Six rows built from the stored data: top-level names appear as stored, and children are
        // indented by four spaces, as in "    Electronics".
        assertEquals(6, list.getCount());
        assertEquals("All categories", list.getItemAtPosition(0));
        assertEquals("    Electronics", list.getItemAtPosition(1));
        list.performItemClick(null, 4, 4);
        advance(1);
        assertEquals(mHost + "/promotion.html", topUrl());
        // Row 4 opens mHost + "/promotion.html" as a page and closes the menu.
        assertNull(dialog("category_dialog"));
    }

    /** Recent and guide keywords, suggestions while typing, a search; an empty one does nothing. */
    @Test
    public void searchDialogSuggestsAndSearches() {
        // A stored recent keyword must show as the first recent row when the dialog opens.
        MallSharedPreference.setRecentalyKeyword(mActivity, new ArrayList<>(Arrays.asList("rice cooker")));
        click(mFooter, R.id.btn_footer_search);
        View view = dialog("search_dialog").getView();
        LinearLayout recent = view.findViewById(R.id.ll_search_recent);
        LinearLayout guide = view.findViewById(R.id.ll_search_guide);
        LinearLayout suggest = view.findViewById(R.id.ll_search_suggest);
        EditText box = view.findViewById(R.id.header_search_text);
        assertEquals("rice cooker", ((TextView) recent.getChildAt(0)).getText().toString());
        assertEquals(3, guide.getChildCount());
        assertEquals("Search for products", box.getHint().toString());

        box.setText(" ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(1);
        assertTrue(dialog("search_dialog") != null);
        // A keyword of a single space is ignored: the dialog stays open and no page is pushed.
        assertEquals(0, mPager.getCurrentItem());

        box.setText("tv");
        // Suggestions arrive after the text changes, so the wait lasts until rows appear.
        AppTestSupport.idleUntil(() -> suggest.getChildCount() > 0);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals(3, suggest.getChildCount());
        assertEquals("smart tv", ((TextView) suggest.getChildAt(0)).getText().toString());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(1);
        assertNull(dialog("search_dialog"));
        assertEquals(URLManager.getWebUrl(mActivity, 1009) + "tv", topUrl());
        // A search opens the results URL with the keyword appended, closes the dialog and puts the
        // keyword ahead of the older recent ones.
        assertEquals(Arrays.asList("tv", "rice cooker"), MallSharedPreference.getRecentalyKeyword(mActivity));

        // A search broadcast naming another host's page opens nothing.
        mActivity.sendBroadcast(new Intent("global.event.ACTION_SEARCH").putExtra("url", "https://other.example/?q=tv"));
        advance(1);
        // The top URL is unchanged, so the broadcast's foreign URL opened no page.
        assertEquals(URLManager.getWebUrl(mActivity, 1009) + "tv", topUrl());
    }

    private WebView.WebViewTransport popup(String url) {
        GlobalWebView home = web(mPager.getFragment(0));
        // The hit-test result is set to an anchor with the URL, so the chrome client can read
        // which link asked for the new window.
        shadowOf(home).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        WebView.WebViewTransport transport = home.new WebViewTransport();
        // Calls onCreateWindow as a user-gesture, non-dialog window, with a message carrying the
        // transport; the web view the app puts into the transport is read back by the caller.
        home.getCJWOWWebChromeClient().onCreateWindow(home, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        advance(1);
        return transport;
    }

    /** Popups open the share dialog, the external browser or the in-app browser dialog. */
    @Test
    public void popupWindowsOpenDialogsOrBrowser() {
        WebView share = popup("https://www.facebook.com/sharer/sharer.php?u=x").getWebView();
        Fragment shareDialog = dialog("share_dialog");
        // A share URL opens the share dialog, and the web view in the transport is that dialog's
        // own web view.
        assertSame(web(shareDialog), share);
        assertEquals(mActivity.getString(R.string.SHARE_th), ((TextView) shareDialog.getView().findViewById(R.id.header_title)).getText().toString());

        popup("https://example.org/page");
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A foreign host opens an external browser through ACTION_VIEW with the URL as data.
        assertEquals("https://example.org/page", browser.getDataString());

        WebView inApp = popup(mHost + "/sales/guide").getWebView();
        Fragment browserDialog = dialog("browser_dialog");
        assertSame(web(browserDialog), inApp);
        // An in-host URL opens the in-app browser dialog, whose header has the LAYER type.
        assertEquals(TypeHeader.LAYER, header(browserDialog).getHeaderType());
        web(mPager.getFragment(0)).getCJWOWWebChromeClient().onCloseWindow(inApp);
        advance(1);
        // onCloseWindow on that dialog's web view removes the dialog.
        assertNull(dialog("browser_dialog"));
    }

    /** Login through the page's cookie reopens the page; close fails; Google sign-in. */
    @Test
    public void loginDialogSignsIn() {
        SubFragment myZone = open(URLManager.getWebUrl(mActivity, 1007));
        String login = mHost + "/customer/account/login";
        assertTrue(link(myZone, login));
        Fragment dialog = dialog("login_dialog");
        // The dialog's web view loads the login URL exactly as the link gave it.
        assertEquals(login, lastUrl(dialog));
        assertEquals(mActivity.getString(R.string.CUSTOMER_LOGIN_th), ((TextView) dialog.getView().findViewById(R.id.header_title)).getText().toString());

        GlobalWebView loginWeb = web(dialog);
        loginWeb.getCJWOWWebViewClient().onPageStarted(loginWeb, mHost + "/customer/account/loginPost/", null);
        CookieManager.getInstance().setCookie(URLManager.getHost(mActivity), "isCustomerLogin=1");
        loginWeb.getCJWOWWebViewClient().onPageStarted(loginWeb, mHost + "/customer/account/", null);
        // The loginPost page starts first, then the cookie is set, then the account page starts;
        // with isCustomerLogin present this counts as a successful login.
        advance(1);
        assertNull(dialog("login_dialog"));
        SubFragment reopened = (SubFragment) top();
        assertNotSame(myZone, reopened);
        // A successful login closes the dialog and reopens my zone as a new page with the same
        // URL.
        assertEquals(URLManager.getWebUrl(mActivity, 1007), topUrl());

        // Closing the dialog is a failed login: the loaded page stays.
        link(reopened, login);
        click(dialog("login_dialog").getView(), R.id.header_close);
        assertNull(dialog("login_dialog"));
        // The close button counts as a failed login: the dialog goes and the same reopened page
        // stays on top.
        assertSame(reopened, top());

        // Google sign-in: the sign-in screen's code and the page's state go to the connect URL.
        SubFragment wish = open(mHost + "/wishlist");
        link(wish, login);
        GlobalWebView web = web(dialog("login_dialog"));
        // A Google OAuth URL in the login dialog is handled by the app, which starts the Google
        // sign-in activity for a result.
        assertTrue(web.getCJWOWWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.google.com/o/oauth2/auth?state=st%201&client_id=c"));
        Intent signIn = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(mActivity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "code/1"));
        advance(1);
        String connected = URLManager.getWebUrl(mActivity, 1011) + "?code=code%2F1&state=st+1";
        // The returned serverAuthCode and the OAuth URL's state are form-encoded onto the connect
        // URL, so code/1 becomes code%2F1 and st%201, decoded to "st 1", becomes st+1.
        assertEquals(connected, shadowOf(web).getLastLoadedUrl());

        // A cancelled sign-in hands back no intent; the page stays.
        assertTrue(web.getCJWOWWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.google.com/o/oauth2/auth?state=st%202&client_id=c"));
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the last loaded URL at the earlier connect URL.
        assertEquals(connected, shadowOf(web).getLastLoadedUrl());
    }
}
