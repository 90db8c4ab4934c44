package com.melsatro.oshopping;

import static com.cj.baseframeworks.SharedPreference.MallSharedPreference.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.AES256Util;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** The web views' bridge, review image upload, links, error view, file chooser and login cookie. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private ShopServer mServer;
    private MainActivity mActivity;
    /**
     * The view pager in R.id.container; its current item decides which web view a newly opened
     * page lands in.
     */
    private BaseFragmentViewPager mPager;
    /** Broadcasts reaching MainActivity's receiver, calls reaching a page's client listener. */
    private final List<String> mEffects = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        AppTestSupport.publishConfig(mServer);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash is removed after a delay, so time moves a second per round until it is gone
        // and the page views are in front.
        AppTestSupport.idleUntil(() -> {
            advance();
            return mActivity.findViewById(R.id.splash) == null;
        });
        mPager = mActivity.findViewById(R.id.container);
        // The client hands its broadcasts straight to this receiver; record them on the way.
        Field field = MainActivity.class.getDeclaredField("mReceiver");
        field.setAccessible(true);
        BroadcastReceiver real = (BroadcastReceiver) field.get(mActivity);
        field.set(mActivity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // Only the first extra is recorded; an intent without extras records the bare
                // action.
                String key = extras == null ? null : extras.keySet().iterator().next();
                // substring(13) drops the 13-character "global.event." prefix:
                // "global.event.ACTION_CART_COUNT" with extra_cart_count 7 is recorded as
                // "ACTION_CART_COUNT extra_cart_count=7".
                mEffects.add(intent.getAction().substring(13) + (key == null ? "" : " " + key + "=" + extras.get(key)));
                real.onReceive(context, intent);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        AppTestSupport.reset();
    }

    private static void advance() {
        // One second of simulated main-looper time, enough for delayed UI work such as page
        // switches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private GlobalWebView web(int position) {
        return (GlobalWebView) mPager.getFragment(position).getWebView();
    }

    /** Opens a page as the app does (ACTION_EVENT); its client listener's calls are recorded. */
    private GlobalWebView openPage(String url) throws Exception {
        // The app chooses which pager page opens the URL, so the page is found afterwards from the
        // current item.
        mActivity.sendBroadcast(new Intent("global.event.ACTION_EVENT").putExtra("extra_webview_url", url));
        advance();
        GlobalWebView web = web(mPager.getCurrentItem());
        GlobalWebViewClient client = web.getCJWOWWebViewClient();
        // Like the receiver, the listener is private. The proxy records each call as its method
        // name followed by Arrays.toString of the arguments, for example onEventLayer[false, true,
        // closeLayer], then forwards it to the real listener.
        Field field = GlobalWebViewClient.class.getDeclaredField("mOnWebViewClientListener");
        field.setAccessible(true);
        Object real = field.get(client);
        field.set(client, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnWebViewClientListener.class},
                (proxy, method, args) -> {
                    mEffects.add(method.getName() + Arrays.toString(args));
                    return method.invoke(real, args);
                }));
        return web;
    }

    /** What a page's script does: window.cjoglobal.postMessage(json). */
    private static void post(GlobalWebView web, String json) throws Exception {
        // Robolectric keeps the objects added with addJavascriptInterface. Calling postMessage on
        // that object by reflection is what a page script does, and setAccessible allows the call
        // when the implementing class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("cjoglobal");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        // Bridge handling may post work to the main thread, so the looper is drained before
        // effects are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        // The HeaderTitle and DetailPage cases expect their titles to be cached under this path.
        return TitleCacheManager.instance().getTitle("/sales/order/history");
    }

    private String takeEffects() {
        // Effects are joined with single spaces, and an empty record gives "".
        String effects = String.join(" ", mEffects);
        mEffects.clear();
        return effects;
    }

    private static Object[] bridgeCase(String link, String effects, Callable<Boolean> check) {
        // Each case holds the link, the expected effects string, and a check of stored state run
        // after it.
        return new Object[]{link, effects, check};
    }

    /** The JSON that a page posts for a link: its host as "method" (first letter lowered), its query as keys. */
    private static String json(String link) throws Exception {
        Uri uri = Uri.parse(link);
        JSONObject json = new JSONObject().put("method", Character.toLowerCase(uri.getHost().charAt(0)) + uri.getHost().substring(1));
        for (String key : uri.getQueryParameterNames()) {
            json.put(key, uri.getQueryParameter(key));
        }
        return json.toString();
    }

    /** Every bridge method, posted as JSON and handed over as a CJOGApp:// link, on an https shop page. */
    @Test
    @SuppressWarnings("unchecked")
    public void bridgeMethods() throws Exception {
        URLConstants.HTTPS = "https://";
        // The login info as the page sends it: AES-encoded JSON holding a cart count and a user
        // id.
        String info = AES256Util.AES_Encode("{\"cartCount\":\"3\",\"uid\":\"c42\"}");
        Activity a = mActivity;
        // Cases run in order and share state. LoginSuccess sets the cart count to 3 before the
        // non-JSON login resets it to 0, and Logout comes last, returning the pager to page 0.
        Object[][] cases = {
                bridgeCase("CJOGApp://CartCount?count=7", "ACTION_CART_COUNT extra_cart_count=7", () -> "7".equals(getCartCount(a))),
                // The page sends the user info URL-encoded.
                bridgeCase("CJOGApp://LoginSuccess?info=" + URLEncoder.encode(URLEncoder.encode(info, "UTF-8"), "UTF-8"),
                        "ACTION_LOGIN success=true", () -> getIsLogin(a) && info.equals(getUserInfo(a))
                                && "3".equals(getCartCount(a)) && "c42".equals(getAppCid(a))),
                // Info that is no JSON still logs in, with no cart count or user id.
                bridgeCase("CJOGApp://LoginSuccess?info=" + URLEncoder.encode(URLEncoder.encode(AES256Util.AES_Encode("no json"), "UTF-8"), "UTF-8"),
                        "ACTION_LOGIN success=true", () -> getIsLogin(a) && "0".equals(getCartCount(a)) && "".equals(getAppCid(a))),
                bridgeCase("CJOGApp://ExternalOpen?url=https%3A%2F%2Fother.example%2Fx", "",
                        () -> "https://other.example/x".equals(shadowOf(a).getNextStartedActivity().getDataString())),
                bridgeCase("CJOGApp://EventLayer?state=1&callback=closeLayer", "onEventLayer[false, true, closeLayer]",
                        () -> mPager.getFragment(1).isShowingLayer()),
                bridgeCase("CJOGApp://EventLayer?state=0", "onEventLayer[false, false, ]", () -> !mPager.getFragment(1).isShowingLayer()),
                bridgeCase("CJOGApp://EventPopupLayer?state=1&callback=cb", "onEventLayer[true, true, cb]",
                        () -> mPager.getFragment(1).isShowingLayer()),
                bridgeCase("CJOGApp://EventPopupLayer?state=0", "onEventLayer[true, false, ]", () -> !mPager.getFragment(1).isShowingLayer()),
                bridgeCase("CJOGApp://LoadingBar?state=1", "", () -> mPager.getFragment(1).getView()
                        .findViewById(R.id.loading_bar).getVisibility() == android.view.View.VISIBLE),
                bridgeCase("CJOGApp://HeaderTitle?title=My%20Orders", "onUpdateTitle[My Orders]", () -> "My Orders".equals(title())),
                bridgeCase("CJOGApp://PointAmount?point=120", "ACTION_POINT", () -> getPoint(a) == 120),
                bridgeCase("CJOGApp://ReviewImageUpload?url=up&callback=up", "onImageUpload[up]", () -> true),
                bridgeCase("CJOGApp://DetailPage?title=Item%20A", "onUpdateTitle[Item A]", () -> "Item A".equals(title())),
                bridgeCase("CJOGApp://NotiCount?count=5", "ACTION_NOTI_COUNT extra_noti_count=5", () -> "5".equals(getNotiCount(a))),
                bridgeCase("CJOGApp://ListSelected?id=12", "onListSelected[12]", () -> true),
                bridgeCase("CJOGApp://Logout", "ACTION_LOGOUT", () -> !getIsLogin(a) && "0".equals(getCartCount(a))
                        && getPoint(a) == 0 && "".equals(getUserInfo(a)) && mPager.getCurrentItem() == 0),
        };
        // Pass 0 posts each case as JSON and pass 1 hands it over as a link; the page is reopened
        // on each pass because Logout moved the pager.
        for (int pass = 0; pass < 2; pass++) {
            GlobalWebView web = openPage(URLManager.getWebUrl(mActivity, 1006));
            assertTrue(web.getUrl().startsWith("https://"));
            // Opening the page may itself broadcast; those effects are dropped so that each case
            // sees only its own.
            mEffects.clear();
            for (Object[] c : cases) {
                String link = (String) c[0];
                if (pass == 0) {
                    post(web, json(link));
                } else {
                    // The client must take every CJOGApp link itself, returning true so the
                    // WebView does not load it.
                    assertTrue(web.getCJWOWWebViewClient().shouldOverrideUrlLoading(web, link));
                }
                // A "|" in the expected string gives pass 0 and pass 1 separate expectations;
                // without one, both passes use the whole string.
                String[] effects = ((String) c[1]).split("\\|");
                assertEquals(link, effects[Math.min(pass, effects.length - 1)], takeEffects());
                // The link is the assertion message, so a failure names its case.
                assertTrue(link, ((Callable<Boolean>) c[2]).call());
            }
        }

        // A page of another host, by message or link, and a message without "method", are not heard.
        GlobalWebView home = web(0);
        // On another host both the message and the link below must cause nothing, though the link
        // is still taken away from the WebView.
        home.loadUrl("https://other.example/");
        post(home, json("CJOGApp://CartCount?count=99"));
        assertTrue(home.getCJWOWWebViewClient().shouldOverrideUrlLoading(home, "CJOGApp://CartCount?count=99"));
        home.loadUrl(URLManager.getWebUrl(mActivity, 1000));
        // Back on the shop's main page, a message with no method is ignored as well.
        post(home, "{\"count\":\"98\"}");
        assertEquals("", takeEffects());
        // The count is still 0 from the Logout case, so none of the three messages changed it.
        assertEquals("0", getCartCount(mActivity));
    }

    /** Locale links, a share link, and intent: links with and without an app that takes them. */
    @Test
    public void otherLinks() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        TextView homeLabel = mActivity.findViewById(R.id.btn_footer_home);
        // Locale links are ordinary loads of the main URL with a ___store parameter.
        String main = URLManager.getWebUrl(mActivity, 1000);

        // false lets the WebView load the page itself; the cached titles and the footer label
        // switch to English.
        assertFalse(client.shouldOverrideUrlLoading(home, main + "?___store=english"));
        assertEquals("WISH LIST", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("HOME", homeLabel.getText().toString());
        // The default store switches them back to the default-language texts.
        assertFalse(client.shouldOverrideUrlLoading(home, main + "?___store=default"));
        assertEquals("รายการโปรด", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("หน้าแรก", homeLabel.getText().toString());
        // Each switch announces itself with one broadcast.
        assertEquals("ACTION_LOCALE_CHANGED ACTION_LOCALE_CHANGED", takeEffects());

        // The app takes a Facebook sharer link and, after a short delay, shows its own share
        // dialog under the tag share_dialog.
        assertTrue(client.shouldOverrideUrlLoading(home, "https://www.facebook.com/sharer/sharer.php?u=x"));
        advance();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("share_dialog") instanceof ShareDialog);

        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
        // Registers an installed app with a browsable VIEW filter for the zxing scheme, so the
        // intent link below resolves to it.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        ShadowActivity shadow = shadowOf(mActivity);
        assertTrue(client.shouldOverrideUrlLoading(home, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
        // When no app has that package, the user is sent to its store page instead.
        assertTrue(client.shouldOverrideUrlLoading(home, "intent://scan/#Intent;scheme=zxing;package=com.example.other;end"));
        assertEquals("market://details?id=com.example.other", shadow.getNextStartedActivity().getDataString());
    }

    /** A load error puts the retry view over the page; retry reloads; the next page removes it. */
    @Test
    public void loadErrorRetry() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        String url = home.getUrl();
        // -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, which does not put up the error view.
        client.onReceivedError(home, -11, "ssl", url);
        assertNull(home.findViewById(R.id.layout_error));

        // -2 is ERROR_HOST_LOOKUP, which shows the retry layout inside the web view.
        client.onReceivedError(home, -2, "host lookup", url);
        assertNotNull(home.findViewById(R.id.layout_error));
        home.findViewById(R.id.tv_retry).performClick();
        // Retry reloads once but leaves the layout in place; only the next page start removes it.
        assertEquals(1, shadowOf(home).getReloadInvocations());

        client.onPageStarted(home, url, null);
        assertNull(home.findViewById(R.id.layout_error));
    }

    /** A page's file input opens the image picker from the SubFragment; the pick, or a cancel, goes back. */
    @Test
    public void fileChooser() throws Exception {
        // Page 1007 opens in the sub page, whose chrome client handles the file input.
        GlobalWebView web = openPage(URLManager.getWebUrl(mActivity, 1007));
        List<Uri[]> answers = new ArrayList<>();
        // Collects each result handed back to the page, including null.
        ValueCallback<Uri[]> callback = answers::add;
        ShadowActivity shadow = shadowOf(mActivity);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Robolectric's phone has no WebView package; this stands in for the part of it that reads a
        // picker's result (FileChooserParams.parseResult), as Chromium's does.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (Integer) args[0] == Activity.RESULT_OK && args[1] != null
                        && ((Intent) args[1]).getData() != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // WebViewFactory uses sProviderInstance when it is set, so FileChooserParams.parseResult
        // reaches the Statics proxy. That proxy returns the intent's data only for RESULT_OK with
        // data, and null otherwise. The finally block restores null so later tests are unaffected.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            // RESULT_OK first, then a cancel, each with the same picked image; the cancel must
            // reach the callback as null.
            for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
                assertTrue(web.getCJWOWWebChromeClient().onShowFileChooser(web, callback, null));
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                // For a request started from a fragment, FragmentActivity stores a fragment index
                // above the low 16 bits, so the mask leaves request code 3.
                assertEquals(3, request.requestCode & 0xffff);
                // The started intent is a chooser, which carries the actual picker intent in
                // EXTRA_INTENT.
                Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
                shadow.receiveResult(request.intent, resultCode, new Intent().setData(picked));
            }
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        // One answer per round: the picked URI, then null.
        assertEquals(2, answers.size());
        assertEquals(Arrays.asList(picked), Arrays.asList(answers.get(0)));
        assertNull(answers.get(1));
    }

    /** Review image upload: a sub page's message opens the picker; a cancel calls nothing, a gallery pick is uploaded and the server's answer goes to the page's callback. */
    @Test
    public void reviewImageUpload() throws Exception {
        // A 1234-byte file, whose path the gallery provider reports for the picked image.
        File image = new File(mActivity.getCacheDir(), "review.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1234]);
        }
        Gallery.sPath = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        GlobalWebView web = openPage(URLManager.getWebUrl(mActivity, 1006));
        // The URL before any upload; a cancel must leave it as the last loaded.
        String page = shadowOf(web).getLastLoadedUrl();
        ShadowActivity shadow = shadowOf(mActivity);
        for (int resultCode : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // The url field names the page function that receives the upload's answer.
            post(web, "{\"method\":\"reviewImageUpload\",\"url\":\"onReviewPhotoUploaded\"}");
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            // Request code 4 is used for review images, where the file chooser uses 3.
            assertEquals(4, request.requestCode & 0xffff);
            Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
            shadow.receiveResult(request.intent, resultCode, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            if (resultCode == Activity.RESULT_CANCELED) {
                Thread.sleep(300); // an upload's answer would have come by now
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(page, shadowOf(web).getLastLoadedUrl());
            }
        }
        // The upload finishes asynchronously, so the test waits until its answer is delivered as a
        // javascript: call.
        AppTestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onReviewPhotoUploaded("));
        String call = shadowOf(web).getLastLoadedUrl();
        // The text between the first "(" and the closing ")" is the server's JSON; its resultData
        // describes the file it received.
        JSONObject received = new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1)).getJSONObject("resultData");
        assertEquals("review.png", received.getString("name"));
        assertEquals(1234, received.getInt("size"));
    }

    /** After each page the login state follows the isCustomerLogin cookie; its loss logs out. */
    @Test
    public void loginFollowsCookie() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        CookieManager cookies = CookieManager.getInstance();
        // URLManager.getHost gives the shop host that the cookie must belong to.
        cookies.setCookie(URLManager.getHost(mActivity), "isCustomerLogin=1");
        client.onPageFinished(home, home.getUrl());
        assertTrue(getIsLogin(mActivity));
        // Login is stored without any broadcast.
        assertEquals("", takeEffects());

        // Without the cookie, the next finished page logs out: the cart count is reset,
        // ACTION_LOGOUT is sent and the page is reloaded once.
        cookies.removeAllCookies(null);
        client.onPageFinished(home, home.getUrl());
        assertFalse(getIsLogin(mActivity));
        assertEquals("0", getCartCount(mActivity));
        assertEquals("ACTION_LOGOUT", takeEffects());
        assertEquals(1, shadowOf(home).getReloadInvocations());
    }

    /** The gallery's image rows as MediaStore gives them: one PNG whose file path is sPath. */
    public static class Gallery extends ContentProvider {
        /**
         * The path served for PNG rows; the test sets it before registering the provider.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the caller asks for; it gets a row only when the
            // selection arguments include image/png, and any other query gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (Arrays.asList(args).contains("image/png")) {
                cursor.addRow(new Object[] {sPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching the only row that query returns.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
