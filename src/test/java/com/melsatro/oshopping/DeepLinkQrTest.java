/*
 * Each test starts a local shop server and activates a remote config that points the app at it. It
 * then drives MainActivity through Robolectric controllers, either started afresh or given new
 * intents. Outcomes are read from the "url" argument of the top pager fragment and from the
 * activities started for result. Scanner and guide results are fed back with receiveResult, and
 * tearDown stops the server and clears the process-wide state.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BarcodeScanActivity;
import com.cj.baseframeworks.activity.QRGuideActivity;
import com.cj.baseframeworks.activity.SchemeActivity;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.URLManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.melsatro.oshopping.activity.MainActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import shopserver.ShopServer;

/** cjwowshop:// links, cjogapp://qrscan, shop and dynamic links, and QR scans. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkQrTest {
    /**
     * A fresh server on a free port for each test; mHost is its base URL, the host whose links the
     * app is expected to open.
     */
    private ShopServer mServer;
    private String mHost;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        // Runs before any activity is built, so MainActivity's first URLs already resolve to this
        // server.
        AppTestSupport.activatePublished(mServer);
        mHost = "http://127.0.0.1:" + mServer.getPort();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clears the state after the server stops, so the next test's MainActivity starts from
        // fresh URLs, config and broadcasts.
        AppTestSupport.reset();
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup runs create, start and resume; the idle then runs what the launch posted to the
        // main looper, such as the first page switch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Idles first so posted page switches have landed. It returns null when the top page is not a
     * SubFragment, which is how the tests recognise that no linked page was opened.
     */
    private static String topUrl(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment top = ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getTopFragment();
        return top instanceof SubFragment ? top.getArguments().getString("url") : null;
    }

    /**
     * Takes started-for-result intents in order until one targets the given screen; if none does,
     * the queue yields null and the loop fails the test with a NullPointerException.
     */
    private static IntentForResult started(Activity activity, Class<?> screen, int requestCode) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Skipping what else the screen started, such as MainActivity's permission request.
        while (next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private static Intent scanned(String contents) {
        // The extras the zxing scanner returns: the decoded text and its format.
        return new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /** cjwowshop://web|<url> hands the URL to MainActivity, which opens it at start and while running; another host's is not opened. */
    @Test
    public void schemeLinkOpensPage() {
        // create alone is enough, because SchemeActivity starts MainActivity and finishes within
        // onCreate.
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view("cjwowshop://web|" + mHost + "/event/7")).create().get();
        assertTrue(scheme.isFinishing());
        Intent main = shadowOf(scheme).getNextStartedActivity();
        assertEquals(mHost + "/event/7", main.getStringExtra("extra_webview_url"));
        ActivityController<MainActivity> controller = start(main);
        assertEquals(mHost + "/event/7", topUrl(controller.get()));

        scheme = Robolectric.buildActivity(SchemeActivity.class, view("cjwowshop://web|" + mHost + "/event/8")).create().get();
        // newIntent delivers the link to the running activity through onNewIntent.
        controller.newIntent(shadowOf(scheme).getNextStartedActivity());
        assertEquals(mHost + "/event/8", topUrl(controller.get()));

        scheme = Robolectric.buildActivity(SchemeActivity.class, view("cjwowshop://web|https://other.example/x")).create().get();
        Intent foreign = shadowOf(scheme).getNextStartedActivity();
        controller.newIntent(foreign);
        assertEquals(mHost + "/event/8", topUrl(controller.get()));
        // A foreign host is ignored both while running, where the event/8 page stays on top, and
        // at a fresh start, where no SubFragment opens.
        assertNull(topUrl(start(foreign).get()));
    }

    /** cjogapp://qrscan at start and while running, shop links while running, a dynamic link at start. */
    @Test
    public void appLinksOpenScannerAndPages() {
        ActivityController<MainActivity> controller = start(view("cjogapp://qrscan"));
        MainActivity main = controller.get();
        // The guide is enabled until the user dismisses it, so the first scan request goes to the
        // guide.
        started(main, QRGuideActivity.class, QRGuideActivity.REQUEST_CODE);

        MallSharedPreference.setDisableQRGuide(main);
        controller.newIntent(view("cjogapp://qrscan"));
        // With the guide disabled, the same link goes straight to the scanner.
        started(main, BarcodeScanActivity.class, IntentIntegrator.REQUEST_CODE);

        controller.newIntent(view(mHost + "/product/12"));
        assertEquals(mHost + "/product/12", topUrl(main));
        controller.newIntent(view("https://other.example/product/13"));
        assertEquals(mHost + "/product/12", topUrl(main));
        controller.newIntent(view(URLManager.getWebUrl(main, 1000)));
        // The URL URLManager gives for 1000 opens no SubFragment; the assertion below shows it
        // reloads the first pager page instead.
        assertNull(topUrl(main));
        BaseFragmentViewPager pager = main.findViewById(R.id.container);
        assertEquals("javascript:history.go(0);", shadowOf(pager.getFragment(0).getWebView()).getLastLoadedUrl());

        String deepLink = mHost + "/deal/3";
        // The target is passed URI-encoded in the link parameter, and the app opens the decoded
        // address.
        MainActivity linked = start(view("https://shop.page.link/?link=" + Uri.encode(deepLink))).get();
        assertEquals(deepLink, topUrl(linked));
    }

    /** The guide on first use, then the scanner; URL, dynamic-link, text and cancelled results. */
    @Test
    public void qrScanThroughGuideAndResults() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN)).get();
        main.goQrcodeScan();
        IntentForResult guideStart = started(main, QRGuideActivity.class, 1012);
        QRGuideActivity guide = Robolectric.buildActivity(QRGuideActivity.class, guideStart.intent).setup().get();
        assertEquals(View.GONE, guide.findViewById(R.id.ll_guide_step_2).getVisibility());
        guide.findViewById(R.id.bt_guide_next).performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.ll_guide_step_1).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_guide_step_2).getVisibility());
        guide.findViewById(R.id.bt_guide_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
        // Pressing OK stores the guide as disabled, which is why the later goQrcodeScan skips it.
        assertFalse(MallSharedPreference.isEnableQRGuide(main));

        // Feeding the guide's OK result back to MainActivity is what starts the scanner.
        shadowOf(main).receiveResult(guideStart.intent, Activity.RESULT_OK, null);
        IntentForResult scan = started(main, BarcodeScanActivity.class, IntentIntegrator.REQUEST_CODE);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanned(mHost + "/product/5"));
        assertEquals(mHost + "/product/5", topUrl(main));

        // Later scans go straight to the scanner.
        main.goQrcodeScan();
        scan = started(main, BarcodeScanActivity.class, IntentIntegrator.REQUEST_CODE);
        String deepLink = mHost + "/deal/9";
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanned("https://shop.page.link/?link=" + Uri.encode(deepLink)));
        assertEquals(deepLink, topUrl(main));
        // The same scan intent is reused for each result, since receiveResult only needs an intent
        // that was started for result.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanned("tv remote"));
        // Text that is not a link becomes a search: "tv remote" is form-encoded to "tv+remote" and
        // appended to the URL for 1009.
        assertEquals(URLManager.getWebUrl(main, 1009) + "tv+remote", topUrl(main));

        BaseFragmentViewPager pager = main.findViewById(R.id.container);
        int pages = pager.getAdapter().getCount();
        // A cancelled scan must add no page and leave the previous search on top.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(URLManager.getWebUrl(main, 1009) + "tv+remote", topUrl(main));
    }
}
