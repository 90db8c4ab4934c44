/*
 * Drives MainActivity's start-up network calls against a local ShopServer whose published config
 * is activated before each test. The calls answer asynchronously, so tests poll with
 * AppTestSupport.idleUntil until stored preferences, the server's device record or a shown dialog
 * reach the expected state. setAppVersion edits the installed versionName. The app info check
 * compares that version with the server's minimum and offered versions to choose between no
 * dialog, a forced update and an optional update. tearDown stops the server and resets shared
 * state after every test.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.CommonUtil;
import com.melsatro.oshopping.activity.MainActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** The start-up calls against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupCallsTest {
    private ShopServer mServer;
    /**
     * Robolectric's application context; preferences written here are the ones the activity reads.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        // Activated before launch so the start-up calls go to this server.
        AppTestSupport.activatePublished(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
        AppTestSupport.reset();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void setAppVersion(String version) {
        // Changes the package info Robolectric reports for this app, which the version checks
        // read.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).versionName = version;
    }

    private static AlertDialog awaitDialog() {
        // Polls until the most recent dialog exists and is showing; a dialog that is created but
        // not yet shown does not count.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The server's data stored and applied; cart count of the cookie's customer; linkage. */
    @Test
    public void startupCallsTakeTheServersData() throws Exception {
        // A logged-in user with app customer id 1001, while the server's cookie names customer
        // 1003. The cart count of 12 comes from the cookie's customer, and the device record must
        // carry 1001.
        MallSharedPreference.setIsLogin(mContext, true);
        MallSharedPreference.setAppCid(mContext, "1001");
        String host = "http://127.0.0.1:" + mServer.getPort();
        CookieManager.getInstance().setCookie(host, "customer=1003");
        MainActivity activity = start();
        String udid = MallSharedPreference.getUDID(activity);
        // The four results come from separate asynchronous calls, so the test waits for all of
        // them together.
        AppTestSupport.idleUntil(() -> !MallSharedPreference.getCategoryData(activity).isEmpty()
                && !MallSharedPreference.getGuideSearchData(activity).isEmpty()
                && MallSharedPreference.getCartCount(activity).equals("12")
                && mServer.getDevice(udid) != null && "1001".equals(mServer.getDevice(udid).cid));

        // The same version as the server's goes straight on, without a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MallSharedPreference.getCategoryData(activity).contains(host + "/all-categories.html"));
        // The root category key and the custom category paths are derived from the stored category
        // data.
        assertEquals("all-categories", URLManager.rootCategoryKey());
        assertTrue(URLManager.checkCustomCategoryPath(host + "/promotion/flash-sale.html"));
        assertTrue(MallSharedPreference.getGuideSearchData(activity).contains("\"guideText\":\"Search for products\""));
        // The cart count is also announced by broadcast, with the count as a string extra.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "global.event.ACTION_CART_COUNT".equals(i.getAction()) && "12".equals(i.getStringExtra("extra_cart_count"))));

        // The push setting follows the server's: turned off there, asked again (ACTION_REQUEST).
        AtomicReference<String> answer = new AtomicReference<>();
        // The push settings call takes an AES-encoded JSON parameter; alert 0 turns notifications
        // off on the server for this device.
        String p = AES256Util.AES_Encode(new JSONObject().put("deviceid", udid).put("os", "android").put("alert", "0").toString());
        activity.requestPost(URLManager.getAPIUrl(activity, 1106), null, Collections.singletonMap("p", p), answer::set, null);
        AppTestSupport.idleUntil(() -> answer.get() != null);
        assertEquals(0, new JSONObject(answer.get()).getJSONObject("resultData").getInt("alert"));
        activity.sendBroadcast(new Intent("global.event.ACTION_REQUEST"));
        // After ACTION_REQUEST the app asks the server again and stores its off setting.
        AppTestSupport.idleUntil(() -> !MallSharedPreference.getReceiveNotification(activity));
    }

    /** A newer minimum version forces the update; a newer version asks once, and "no" goes on. */
    @Test
    public void appInfoVersionsDecideTheUpdateDialogs() {
        // Below the server's minimum of 0.9.0, so the update is forced.
        setAppVersion("0.8.0");
        MainActivity activity = start();
        AlertDialog forced = awaitDialog();
        assertEquals(activity.getString(R.string.forced_update, "0.8.0", "0.9.0"), shadowOf(forced).getMessage().toString());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Started activities are taken in order, so earlier ones are skipped until the first VIEW
        // intent, the store page.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) { // after the location permission request
            store = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.melsatro.oshopping", store.getDataString());
        // A forced update finishes the activity after opening the store.
        assertTrue(activity.isFinishing());

        setAppVersion("0.9.5");
        MallSharedPreference.setOptionalUpdateVersion(mContext, "0.9.5"); // "1.0.0" until another is offered
        MainActivity second = start();
        AlertDialog optional = awaitDialog();
        assertEquals(activity.getString(R.string.optional_update, "0.9.5", "1.0.0"), shadowOf(optional).getMessage().toString());
        // Declining the optional update lets start-up continue to the category call.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> !MallSharedPreference.getCategoryData(second).isEmpty());
        assertFalse(second.isFinishing());

        // The same version is not offered again: the next start goes straight on.
        MallSharedPreference.setCategoryData(mContext, "");
        // Category data was cleared just above, so the wait below ends only once this launch
        // stores new data.
        start();
        AppTestSupport.idleUntil(() -> !MallSharedPreference.getCategoryData(mContext).isEmpty());
        // The same dialog object is still the latest, so this launch showed no new dialog.
        assertSame(optional, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Start-up goes on when the app info call gets an error answer (404) or the server is down. */
    @Test
    public void startupGoesOnAfterErrorAnswerOrUnreachableServer() throws Exception {
        // The domain now ends in a path the server does not serve, so the app info call gets a
        // 404.
        AppTestSupport.activatePublished(mServer, "domain_real=127.0.0.1\\:" + mServer.getPort() + "/missing");
        MallSharedPreference.setReceiveNotification(mContext, false);
        start();
        // netPushInfo, a call after the app info, turns the setting on before it asks.
        AppTestSupport.idleUntil(() -> MallSharedPreference.getReceiveNotification(mContext));
        // The failed answer stored no category data.
        assertTrue(MallSharedPreference.getCategoryData(mContext).isEmpty());

        // With the server stopped, the calls cannot connect at all, and start-up must still go on.
        mServer.stop();
        MallSharedPreference.setReceiveNotification(mContext, false);
        start();
        AppTestSupport.idleUntil(() -> MallSharedPreference.getReceiveNotification(mContext));
    }

    /** isUpdateVersion: true only for a higher three-part numeric server version. */
    @Test
    public void isUpdateVersionComparesThreeNumericParts() {
        // Versions compare part by part as numbers.
        setAppVersion("1.2.3");
        for (String higher : new String[] {"1.2.4", "1.3.0", "2.0.0"}) {
            assertTrue(higher, CommonUtil.isUpdateVersion(mContext, higher));
        }
        // "1.10" has only two parts and "1.2.x" has a non-numeric part, so both count as not
        // higher, as do the empty string and null.
        for (String notHigher : new String[] {"1.2.3", "1.2.2", "1.1.9", "0.9.9", "1.10", "1.2.x", "", null}) {
            assertFalse(notHigher, CommonUtil.isUpdateVersion(mContext, notHigher));
        }
        setAppVersion("1.10.0");
        // A string comparison would put "1.9.0" above "1.10.0"; compared as numbers 9 < 10, so the
        // result is false.
        assertFalse(CommonUtil.isUpdateVersion(mContext, "1.9.0"));
    }
}
