/*
 * Robolectric tests of the app's start-up and main screen. They cover the stored device id and
 * Thai locale, the splash over the fragment pager, and the home web view's user agent and link
 * routing. They also cover the footer labels and its slide on scroll, home reloads on login and
 * logout broadcasts, the progress indicator, and the two-press exit. Each test gets a fresh local
 * ShopServer with its config published before any activity is built, and the server is stopped and
 * AppTestSupport's state reset afterwards, so no test sees another's preferences. The main
 * looper's clock moves only when advance or idleUntil runs it, so every check that follows a
 * click, scroll or broadcast comes after one of them.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.BackPressCloseHandler;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.view.footer.view.FooterView;
import com.melsatro.oshopping.view.webview.GlobalWebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Created in setUp and stopped in tearDown, so each test runs against its own server.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        // Runs before each test body, so every activity built by a test starts against a running
        // server with its config already published.
        mServer = AppTestSupport.startServer();
        AppTestSupport.publishConfig(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Runs after the server stops, so the next test's setUp starts from cleared shared state.
        AppTestSupport.reset();
    }

    private MainActivity start() {
        // setup() drives the activity through create, start, resume and visible, so the returned
        // activity has its views inflated and its fragments attached.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void advance(long seconds) {
        // Runs every main-looper task due within the given seconds of simulated time; a delayed
        // post runs only once the clock passes its due time, so advance(1) runs a 500 ms post but
        // not a 2 s one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The first launch stores a UDID that a later launch keeps, and the app speaks Thai. */
    @Test
    public void firstLaunchStoresUdidAndThaiLocale() {
        // Robolectric has already run the application's onCreate by now, so a UDID is stored
        // before this line reads it.
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        String udid = MallSharedPreference.getUDID(app);
        assertFalse(udid.trim().isEmpty());

        // Running onCreate again repeats the launch path; the next assertion requires it to keep
        // the UDID already stored rather than write a new one.
        app.onCreate();
        assertEquals(udid, MallSharedPreference.getUDID(app));
        assertEquals("th", MallSharedPreference.getLocale(app));
        // LocaleResource looks keys up in the stored locale, so the English key resolves to the
        // Thai label that the footer test below also expects.
        assertEquals("มายโซน", LocaleResource.instance().getString("MY ZONE"));
    }

    /** Splash over the page stack, home page with the app's user agent, footer, splash gone. */
    @Test
    public void mainActivityStartsWithSplashHomeAndFooter() {
        final MainActivity activity = start();
        View splash = activity.findViewById(R.id.splash);
        assertNotNull(splash);
        // The spinner on the splash must already be animating with a RotateAnimation right after
        // setup.
        assertTrue(activity.findViewById(R.id.splash_progress_bar).getAnimation() instanceof RotateAnimation);

        BaseFragmentViewPager pager = activity.findViewById(R.id.container);
        assertTrue(pager.getFragment(0) instanceof HomeFragment);
        // Pager index 0 is the home page; its web view is the one whose user agent and loads are
        // checked below.
        WebView home = pager.getFragment(0).getWebView();
        String udid = MallSharedPreference.getUDID(activity);
        // The suffix is built from the stored UDID and the version, so a UDID of abc gives a user
        // agent containing "; isApp=a; udid=abc; version=1.0.0".
        assertTrue(home.getSettings().getUserAgentString().contains("; isApp=a; udid=" + udid + "; version=1.0.0"));

        FooterView footer = activity.findViewById(R.id.layout_footer);
        // Buttons and labels are parallel arrays in footer order; index i of one pairs with index
        // i of the other.
        int[] buttons = {R.id.btn_footer_home, R.id.btn_footer_menu, R.id.btn_footer_search, R.id.btn_footer_wish, R.id.btn_footer_myzone};
        String[] labels = {"หน้าแรก", "เมนู", "ค้นหา", "รายการโปรด", "มายโซน"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(labels[i], ((TextView) footer.findViewById(buttons[i])).getText().toString());
        }

        // The splash leaves once start-up is done and its delay has passed.
        AppTestSupport.idleUntil(() -> {
            // Each check first moves the clock one second, so the condition can only hold once the
            // splash's delayed removal has run.
            advance(1);
            return activity.findViewById(R.id.splash) == null;
        });
        // Home's last load must be the main page URL by the time the splash is gone, and the
        // app_open analytics event must appear under the FirebaseAnalytics log tag.
        assertEquals(URLManager.getWebUrl(activity, 1000), shadowOf(home).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event app_open")));
    }

    /** Home: the main page and other hosts load in place, login opens the dialog; the footer slides. */
    @Test
    public void homeRoutesLinksAndFooterFollowsScrolling() {
        MainActivity activity = start();
        // Lets the home page's posted start-up work run before links are routed through its
        // client.
        advance(1);
        BaseFragmentViewPager pager = activity.findViewById(R.id.container);
        GlobalWebView home = (GlobalWebView) pager.getFragment(0).getWebView();
        String main = URLManager.getWebUrl(activity, 1000);

        // False means the web view loads the URL in place: the main page and a foreign host both
        // stay in home, while the login path returns true because the app handles it.
        assertFalse(home.getCJWOWWebViewClient().shouldOverrideUrlLoading(home, main));
        assertFalse(home.getCJWOWWebViewClient().shouldOverrideUrlLoading(home, "https://example.org/page"));
        assertTrue(home.getCJWOWWebViewClient().shouldOverrideUrlLoading(home, main + "customer/account/login"));
        advance(1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));
        // The pager still holds only home, so the login link opened a dialog and pushed no page.
        assertEquals(1, pager.getAdapter().getCount());

        FooterView footer = activity.findViewById(R.id.layout_footer);
        // A zero height would make the translation checks below pass without the footer moving.
        assertTrue(footer.getHeight() > 0);
        home.scrollTo(0, 400);
        advance(1);
        // Scrolling down to 400 slides the footer off screen by exactly its own height.
        assertEquals(footer.getHeight(), footer.getTranslationY(), 0f);
        home.scrollTo(0, 100);
        advance(1);
        // Scrolling back up to 100 brings it back to translation 0.
        assertEquals(0f, footer.getTranslationY(), 0f);
        footer.setFixedFooter(true);
        home.scrollTo(0, 500);
        advance(1);
        // With the footer fixed, scrolling down to 500 leaves it at 0.
        assertEquals(0f, footer.getTranslationY(), 0f);

        // Counting from the value taken here keeps the checks independent of any reloads made
        // earlier.
        int reloads = shadowOf(home).getReloadInvocations();
        activity.sendBroadcast(new Intent("global.event.ACTION_LOGIN").putExtra("success", true));
        advance(1);
        // A login broadcast with success true reloads home once, and the logout broadcast reloads
        // it once more, for reloads + 2 in all.
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
        activity.sendBroadcast(new Intent("global.event.ACTION_LOGOUT"));
        advance(1);
        assertEquals(reloads + 2, shadowOf(home).getReloadInvocations());
    }

    /** showProgress: in-layout bar without a message, a dialog with one; back twice closes. */
    @Test
    public void progressAndBackPress() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.progress_bar);
        // An empty message uses the bar inside the layout; a non-empty one shows a ProgressDialog,
        // and dismissProgress hides whichever is showing.
        activity.showProgress("");
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.dismissProgress();
        assertEquals(View.GONE, bar.getVisibility());

        activity.showProgress("Loading");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.dismissProgress();
        assertFalse(dialog.isShowing());

        // The second press finishes its own screen and every running one of the app.
        Activity other = Robolectric.setupActivity(Activity.class);
        // The handler is tied to a separate plain activity, so the second press is seen to finish
        // MainActivity as well as the handler's own screen.
        BackPressCloseHandler handler = new BackPressCloseHandler(other);
        // The main activity must be registered as running before the presses.
        assertTrue(BaseApplication.CheckMainActivity());
        handler.onBackPressed();
        assertEquals(activity.getString(R.string.app_end), ShadowToast.getTextOfLatestToast());
        // The first press only shows the app_end toast and leaves the screen open.
        assertFalse(other.isFinishing());
        handler.onBackPressed();
        assertTrue(other.isFinishing() && activity.isFinishing());
        // Robolectric records the kill instead of ending the test's process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
