package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.AES256Util;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.webview.GlobalWebView;
import com.melsatro.oshopping.view.webview.GlobalWebViewClient;
import com.melsatro.oshopping.view.webview.listener.OnWebViewClientListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** J13, J14, J17, J18, J19: the web views' bridge, links, error view, file chooser and login cookie. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private ShopServer mServer;
    private MainActivity mActivity;
    private BaseFragmentViewPager mPager;
    /** Broadcasts reaching MainActivity's receiver and calls reaching a page's client listener. */
    private final List<String> mEffects = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        AppTestSupport.publishConfig(mServer);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
                StringBuilder sb = new StringBuilder(intent.getAction().replace("global.event.", "")).append('{');
                Bundle extras = intent.getExtras();
                for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                    sb.append(key).append('=').append(extras.get(key));
                }
                mEffects.add(sb.append('}').toString());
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private GlobalWebView web(int position) {
        return (GlobalWebView) mPager.getFragment(position).getWebView();
    }

    /** Opens a page as the app does from elsewhere (ACTION_EVENT) and records its client listener's calls. */
    private BaseFragment openPage(String url) throws Exception {
        mActivity.sendBroadcast(new Intent("global.event.ACTION_EVENT").putExtra("extra_webview_url", url));
        advance();
        BaseFragment page = mPager.getFragment(mPager.getCurrentItem());
        GlobalWebViewClient client = ((GlobalWebView) page.getWebView()).getCJWOWWebViewClient();
        Field field = GlobalWebViewClient.class.getDeclaredField("mOnWebViewClientListener");
        field.setAccessible(true);
        Object real = field.get(client);
        field.set(client, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnWebViewClientListener.class},
                (proxy, method, args) -> {
                    mEffects.add(method.getName() + Arrays.toString(args));
                    return method.invoke(real, args);
                }));
        return page;
    }

    /** What a page's script does: window.cjoglobal.postMessage(json). */
    private static void post(GlobalWebView web, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("cjoglobal");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String takeEffects() {
        String effects = String.join(" ", mEffects);
        mEffects.clear();
        return effects;
    }

    private static Object[] bridgeCase(String json, String link, String effects, Callable<Boolean> check) {
        return new Object[]{json, link, effects, check};
    }

    /** J13: every bridge method, posted as JSON and handed over as a CJOGApp:// link, on an https shop page. */
    @Test
    @SuppressWarnings("unchecked")
    public void bridgeMethods() throws Exception {
        URLConstants.HTTPS = "https://";
        String info = AES256Util.AES_Encode("{\"cartCount\":\"3\",\"uid\":\"c42\"}");
        String infoParam = URLEncoder.encode(info, "UTF-8");
        Activity a = mActivity;
        Object[][] cases = {
                bridgeCase("{'method':'cartCount','count':'7'}", "CJOGApp://CartCount?count=7",
                        "ACTION_CART_COUNT{extra_cart_count=7}", () -> "7".equals(MallSharedPreference.getCartCount(a))),
                bridgeCase("{'method':'loginSuccess','info':'" + infoParam + "'}",
                        "CJOGApp://LoginSuccess?info=" + URLEncoder.encode(infoParam, "UTF-8"), "ACTION_LOGIN{success=true}",
                        () -> MallSharedPreference.getIsLogin(a) && info.equals(MallSharedPreference.getUserInfo(a))
                                && "3".equals(MallSharedPreference.getCartCount(a)) && "c42".equals(MallSharedPreference.getAppCid(a))),
                bridgeCase("{'method':'externalOpen','url':'https://other.example/x'}",
                        "CJOGApp://ExternalOpen?url=https%3A%2F%2Fother.example%2Fx", "",
                        () -> Uri.parse("https://other.example/x").equals(shadowOf(a).getNextStartedActivity().getData())),
                bridgeCase("{'method':'eventLayer','state':'1','callback':'closeLayer'}",
                        "CJOGApp://EventLayer?state=1&callback=closeLayer", "onEventLayer[false, true, closeLayer]",
                        () -> mPager.getFragment(1).isShowingLayer()),
                bridgeCase("{'method':'eventLayer','state':'0'}", "CJOGApp://EventLayer?state=0",
                        "onEventLayer[false, false, ]", () -> !mPager.getFragment(1).isShowingLayer()),
                bridgeCase("{'method':'eventPopupLayer','state':'1','callback':'cb'}",
                        "CJOGApp://EventPopupLayer?state=1&callback=cb", "onEventLayer[true, true, cb]",
                        () -> mPager.getFragment(1).isShowingLayer()),
                bridgeCase("{'method':'eventPopupLayer','state':'0'}", "CJOGApp://EventPopupLayer?state=0",
                        "onEventLayer[true, false, ]", () -> !mPager.getFragment(1).isShowingLayer()),
                // No screen hands the client a loading bar, so this one changes nothing.
                bridgeCase("{'method':'loadingBar','state':'1'}", "CJOGApp://LoadingBar?state=1", "", () -> true),
                bridgeCase("{'method':'headerTitle','title':'My Orders'}", "CJOGApp://HeaderTitle?title=My%20Orders",
                        "onUpdateTitle[My Orders]", () -> "My Orders".equals(TitleCacheManager.instance().getTitle("/sales/order/history"))),
                bridgeCase("{'method':'pointAmount','point':'120'}", "CJOGApp://PointAmount?point=120",
                        "ACTION_POINT{}", () -> MallSharedPreference.getPoint(a) == 120),
                // The JSON form passes its "url" on, while the link form's listener reads "callback".
                bridgeCase("{'method':'reviewImageUpload','url':'up'}", "CJOGApp://ReviewImageUpload?callback=up",
                        "onImageUpload[null]|onImageUpload[up]", () -> true),
                bridgeCase("{'method':'detailPage','title':'Item A'}", "CJOGApp://DetailPage?title=Item%20A",
                        "onUpdateTitle[Item A]", () -> "Item A".equals(TitleCacheManager.instance().getTitle("/sales/order/history"))),
                bridgeCase("{'method':'notiCount','count':'5'}", "CJOGApp://NotiCount?count=5",
                        "ACTION_NOTI_COUNT{extra_noti_count=5}", () -> "5".equals(MallSharedPreference.getNotiCount(a))),
                bridgeCase("{'method':'listSelected','id':'12'}", "CJOGApp://ListSelected?id=12", "onListSelected[12]", () -> true),
                bridgeCase("{'method':'logout'}", "CJOGApp://Logout", "ACTION_LOGOUT{}",
                        () -> !MallSharedPreference.getIsLogin(a) && "0".equals(MallSharedPreference.getCartCount(a))
                                && MallSharedPreference.getPoint(a) == 0 && "".equals(MallSharedPreference.getUserInfo(a))
                                && mPager.getCurrentItem() == 0),
        };
        for (int pass = 0; pass < 2; pass++) {
            GlobalWebView web = (GlobalWebView) openPage(URLManager.getWebUrl(mActivity, 1006)).getWebView();
            assertTrue(web.getUrl().startsWith("https://"));
            mEffects.clear();
            for (Object[] c : cases) {
                if (pass == 0) {
                    post(web, ((String) c[0]).replace('\'', '"'));
                } else {
                    assertTrue(web.getCJWOWWebViewClient().shouldOverrideUrlLoading(web, (String) c[1]));
                }
                String[] effects = ((String) c[2]).split("\\|");
                assertEquals(c[1].toString(), effects[Math.min(pass, effects.length - 1)], takeEffects());
                assertTrue(c[1].toString(), ((Callable<Boolean>) c[3]).call());
            }
        }

        // A page of another host, and a message without "method", are not heard.
        GlobalWebView home = web(0);
        home.loadUrl("https://other.example/");
        post(home, "{\"method\":\"cartCount\",\"count\":\"99\"}");
        home.loadUrl(URLManager.getWebUrl(mActivity, 1000));
        post(home, "{\"count\":\"98\"}");
        assertEquals("", takeEffects());
        assertEquals("0", MallSharedPreference.getCartCount(mActivity));
    }

    /** J14: locale links, a share link, and intent: links with and without an app that takes them. */
    @Test
    public void otherLinks() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        TextView homeLabel = mActivity.findViewById(R.id.btn_footer_home);
        String main = URLManager.getWebUrl(mActivity, 1000);

        assertFalse(client.shouldOverrideUrlLoading(home, main + "?___store=english"));
        assertEquals("WISH LIST", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("HOME", homeLabel.getText().toString());
        assertFalse(client.shouldOverrideUrlLoading(home, main + "?___store=default"));
        assertEquals("รายการโปรด", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("หน้าแรก", homeLabel.getText().toString());
        assertEquals("LOCALE_CHANGED{} LOCALE_CHANGED{}", takeEffects().replace("ACTION_", ""));

        assertTrue(client.shouldOverrideUrlLoading(home, "https://www.facebook.com/sharer/sharer.php?u=x"));
        advance();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("share_dialog") instanceof ShareDialog);

        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
        pm.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        pm.addIntentFilterForActivity(scanner, filter);
        ShadowActivity shadow = shadowOf(mActivity);
        assertTrue(client.shouldOverrideUrlLoading(home, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
        assertTrue(client.shouldOverrideUrlLoading(home, "intent://scan/#Intent;scheme=zxing;package=com.example.other;end"));
        assertEquals("market://details?id=com.example.other", shadow.getNextStartedActivity().getDataString());
    }

    /** J17: a load error puts the retry view over the page; retry reloads; the next page removes it. */
    @Test
    public void loadErrorRetry() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        String url = home.getUrl();
        client.onReceivedError(home, -11, "ssl", url);
        assertNull(home.findViewById(R.id.layout_error));

        client.onReceivedError(home, -2, "host lookup", url);
        assertNotNull(home.findViewById(R.id.layout_error));
        home.findViewById(R.id.tv_retry).performClick();
        assertEquals(1, shadowOf(home).getReloadInvocations());

        client.onPageStarted(home, url, null);
        assertNull(home.findViewById(R.id.layout_error));
    }

    /** J18: a page's file input opens the image picker from the SubFragment; the pick, or a cancel, goes back. */
    @Test
    public void fileChooser() throws Exception {
        GlobalWebView web = (GlobalWebView) openPage(URLManager.getWebUrl(mActivity, 1007)).getWebView();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        ShadowActivity shadow = shadowOf(mActivity);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Robolectric's phone has no WebView package; this stands in for the part of it that reads a
        // picker's result (FileChooserParams.parseResult), as Chromium's does.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (Integer) args[0] == Activity.RESULT_OK && args[1] != null
                        && ((Intent) args[1]).getData() != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
                assertTrue(web.getCJWOWWebChromeClient().onShowFileChooser(web, callback, null));
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                assertEquals(3, request.requestCode & 0xffff);
                Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
                shadow.receiveResult(request.intent, resultCode, new Intent().setData(picked));
            }
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertEquals(2, answers.size());
        assertEquals(Arrays.asList(picked), Arrays.asList(answers.get(0)));
        assertNull(answers.get(1));
    }

    /** J19: after each page the login state follows the isCustomerLogin cookie; its loss logs out. */
    @Test
    public void loginFollowsCookie() {
        GlobalWebView home = web(0);
        GlobalWebViewClient client = home.getCJWOWWebViewClient();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(URLManager.getHost(mActivity), "isCustomerLogin=1");
        client.onPageFinished(home, home.getUrl());
        assertTrue(MallSharedPreference.getIsLogin(mActivity));
        assertEquals("", takeEffects());

        cookies.removeAllCookies(null);
        client.onPageFinished(home, home.getUrl());
        assertFalse(MallSharedPreference.getIsLogin(mActivity));
        assertEquals("0", MallSharedPreference.getCartCount(mActivity));
        assertEquals("ACTION_LOGOUT{}", takeEffects());
        assertEquals(1, shadowOf(home).getReloadInvocations());
    }
}
