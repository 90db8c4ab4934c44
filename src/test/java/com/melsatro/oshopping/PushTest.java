/*
 * Robolectric tests of push handling: messages go to MyFirebaseMessagingService as messaging-event
 * intents, and the tests check the notifications, badge and popups that result. Taps are followed
 * through PushDummyActivity into MainActivity, which opens the target page. A token refresh is
 * followed from MyFirebaseInstanceIDService to the local server, and the server's device records
 * show read pushes and stored tokens. Notifications are read back from the NotificationManager
 * shadow by their id.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.activity.push.PushDummyActivity;
import com.melsatro.oshopping.activity.push.PushPopupImageActivity;
import com.melsatro.oshopping.activity.push.PushPopupWebviewActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNotificationManager;

import shopserver.ShopServer;

/** Pushes as the phone delivers them, their taps, and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ShopServer mServer;
    private Application mApp;
    private ShadowNotificationManager mNotifications;
    /**
     * Loopback host on the server's port, so push targets and images point at this test's server.
     */
    private String mHost;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        // Uses activatePublished rather than publishConfig, unlike the other test classes.
        AppTestSupport.activatePublished(mServer);
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        mHost = "http://127.0.0.1:" + mServer.getPort();
    }

    @After
    public void tearDown() {
        mServer.stop();
        AppTestSupport.reset();
    }

    /** Delivers a message as the push server does and waits until the service has handled it. */
    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "shop");
        // Arguments are key and value pairs, so their count must be even: data[0] is the first key
        // and data[1] its value.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        ServiceController<MyFirebaseMessagingService> service =
                Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Handling counts as finished only when the service has stopped itself.
        AppTestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private void typed(String type, String target, String image) {
        // Every typed push has PID 77, the same title and message and badge 5; only type, target
        // and image vary.
        push("AppVersion", "1.0.0", "PushType", type, "PID", "77", "Title", "Sale", "Message", "Today only",
                "TargetUrl", target, "ImageUrl", image, "Badge", "5");
    }

    private static String topUrl(Activity activity) {
        // Idles the main looper first so any page push queued by the launch intent has run.
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment top = ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getTopFragment();
        // Null when home is on top, so null means no sub-page was opened.
        return top instanceof SubFragment ? top.getArguments().getString("url") : null;
    }

    /** The tap: the notification's intent goes through PushDummyActivity, which hands it to MainActivity. */
    private Intent tap(Notification notification) throws Exception {
        // Cleared so the next started activity read is the one the tap started.
        shadowOf(mApp).clearNextStartedActivities();
        notification.contentIntent.send();
        Intent dummyIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PushDummyActivity.class.getName(), dummyIntent.getComponent().getClassName());
        Activity dummy = Robolectric.buildActivity(PushDummyActivity.class, dummyIntent).create().get();
        // PushDummyActivity finishes in onCreate, after it starts MainActivity.
        assertTrue(dummy.isFinishing());
        Intent main = shadowOf(dummy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Single-top with clear-top lets an already running MainActivity receive the intent
        // through onNewIntent instead of starting a new instance.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        return main;
    }

    /** A type-1 push becomes a notification that opens PushDummyActivity, and sets the badge. */
    @Test
    public void textPushPostsNotificationAndBadge() {
        typed("1", mHost + "/sale", null);
        // Typed pushes are posted under notification id 10002.
        Notification n = mNotifications.getNotification(10002);
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(1, target.getIntExtra("extra_push_type", 0));
        assertEquals(mHost + "/sale", target.getStringExtra("extra_push_target_url"));
        // The tap intent carries the type as an int and the target URL and PID as strings.
        assertEquals("77", target.getStringExtra("extra_push_pid"));
        // Badge 5 is stored as the notification count.
        assertEquals("5", MallSharedPreference.getNotiCount(mApp));
        Intent badge = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The badge broadcast is the last one sent and carries the count as an int.
        assertEquals(5, badge.getIntExtra("badge_count", 0));
    }

    /** A push's branches: notifications off, no PushType, picture served or not, popup-webview type. */
    @Test
    public void pushBranches() {
        MallSharedPreference.setReceiveNotification(mApp, false);
        typed("1", mHost + "/sale", null);
        // With receiving turned off, no notification is posted at all.
        assertEquals(0, mNotifications.size());
        MallSharedPreference.setReceiveNotification(mApp, true);

        push("title", "Hello", "body", "Generic");
        Notification generic = mNotifications.getNotification(123);
        assertEquals("Generic", generic.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(generic.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A message without PushType uses the title and body keys, is posted under id 123 and
        // opens MainActivity directly, with the message data in a "push" bundle.
        assertEquals("Hello", open.getBundleExtra("push").getString("title"));

        String media = mHost + "/media/";
        typed("2", mHost + "/sale", media + "push.png");
        // Type 2 with an image the server serves gets a picture in the notification.
        assertNotNull(mNotifications.getNotification(10002).extras.get(Notification.EXTRA_PICTURE));
        typed("2", mHost + "/sale", media + "missing.png");
        Notification text = mNotifications.getNotification(10002);
        assertNull(text.extras.get(Notification.EXTRA_PICTURE));
        // When the image is missing, the notification under the same id has no picture and still
        // shows the text.
        assertEquals("Today only", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        typed("3", mHost + "/event", null);
        // A type-3 push gives extra_push_type 2 in the tap intent.
        assertEquals(2, shadowOf(mNotifications.getNotification(10002).contentIntent).getSavedIntent()
                .getIntExtra("extra_push_type", 0));
    }

    /** Taps on type-1 and type-3 notifications, at start and while MainActivity runs. */
    @Test
    public void notificationTapsOpenPages() throws Exception {
        String udid = MallSharedPreference.getUDID(mApp);
        typed("1", mHost + "/sale", null);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, tap(mNotifications.getNotification(10002))).setup();
        MainActivity main = controller.get();
        // The tap launches MainActivity fresh, and the sale page ends up on top.
        assertEquals(mHost + "/sale", topUrl(main));
        // The server records PID 77 as read for this device's UDID some time after launch, so the
        // test waits for it.
        AppTestSupport.idleUntil(() -> mServer.getDevice(udid) != null && mServer.getDevice(udid).readPushes.contains("77"));

        // Type 3: the popup web view shows the page; its go opens the page, its close does nothing.
        typed("3", mHost + "/event", null);
        Intent popupTap = tap(mNotifications.getNotification(10002));
        // While MainActivity runs, the tap intent arrives through newIntent.
        controller.newIntent(popupTap);
        IntentForResult popupStart = shadowOf(main).getNextStartedActivityForResult();
        // A type-3 tap starts the popup web view activity with request code 5000.
        assertEquals(5000, popupStart.requestCode);
        PushPopupWebviewActivity popup =
                Robolectric.buildActivity(PushPopupWebviewActivity.class, popupStart.intent).setup().get();
        assertEquals(mHost + "/event", shadowOf((WebView) popup.findViewById(R.id.wv_push_popup)).getLastLoadedUrl());
        popup.findViewById(R.id.bt_push_go).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        shadowOf(main).receiveResult(popupStart.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        // Go sets RESULT_OK; handing that result back to MainActivity opens the event page.
        assertEquals(mHost + "/event", topUrl(main));

        controller.newIntent(popupTap);
        popupStart = shadowOf(main).getNextStartedActivityForResult();
        popup = Robolectric.buildActivity(PushPopupWebviewActivity.class, popupStart.intent).setup().get();
        popup.findViewById(R.id.bt_push_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
        // Close sets RESULT_CANCELED and finishes the popup.
        assertTrue(popup.isFinishing());

        // A target off the shop's host is not opened, nor shown in the popup.
        typed("3", "https://other.example/event", null);
        controller.newIntent(tap(mNotifications.getNotification(10002)));
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            // Drains every activity started for a result; none of them may use the popup's request
            // code 5000.
            assertNotEquals(5000, next.requestCode);
        }
        // A fresh MainActivity given a type-1 intent with a foreign target keeps home on top.
        assertNull(topUrl(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_push_type", 1)
                .putExtra("extra_push_target_url", "https://other.example/sale")).setup().get()));

        // A main-page target returns home and reloads it.
        typed("1", mHost + "/", null);
        controller.newIntent(tap(mNotifications.getNotification(10002)));
        // A target of mHost + "/" is the main page, so no sub-page is opened.
        assertNull(topUrl(main));
        BaseFragmentViewPager pager = main.findViewById(R.id.container);
        // Instead, home reloads through history.go(0).
        assertEquals("javascript:history.go(0);", shadowOf(pager.getFragment(0).getWebView()).getLastLoadedUrl());
    }

    /** A type-4 push opens the image popup with the saved picture; a tap opens the target. */
    @Test
    public void imagePushShowsPopupAndOpensTarget() {
        typed("4", mHost + "/deal", mHost + "/media/push.png");
        // Type 4 posts no notification and starts the image popup directly.
        assertEquals(0, mNotifications.size());
        Intent popupIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PushPopupImageActivity.class.getName(), popupIntent.getComponent().getClassName());
        // The picture is saved to a file before the popup starts; extra_push_image_url holds that
        // file's path, and the file is not empty.
        assertTrue(new File(popupIntent.getStringExtra("extra_push_image_url")).length() > 0);

        PushPopupImageActivity popup = Robolectric.buildActivity(PushPopupImageActivity.class, popupIntent).setup().get();
        ImageView image = popup.findViewById(R.id.iv_push_image);
        assertNotNull(image.getDrawable());
        image.performClick();
        // A tap on the image finishes the popup.
        assertTrue(popup.isFinishing());
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("extra_push_type", 0));
        // The intent it starts carries type 1 with the PID, so MainActivity opens the deal target
        // as for a text push.
        assertEquals("77", open.getStringExtra("extra_push_pid"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(mHost + "/deal", topUrl(main));

        shadowOf(mApp).clearNextStartedActivities();
        PushPopupImageActivity closed = Robolectric.buildActivity(PushPopupImageActivity.class, popupIntent).setup().get();
        closed.findViewById(R.id.bt_push_close).performClick();
        assertTrue(closed.isFinishing());
        // The close button finishes the popup without starting anything.
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    /** A token refresh stores the token and MainActivity sends it to the server; a server error clears the flag; a closed MainActivity sends nothing. */
    @Test
    public void tokenRefreshReachesServer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ServiceController<MyFirebaseInstanceIDService> refresh = Robolectric.buildService(
                MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = MallSharedPreference.getGCMToken(main);
        // The refreshed token is stored by the time startCommand returns.
        assertFalse(token.isEmpty());
        String udid = MallSharedPreference.getUDID(main);
        // Sending happens later through MainActivity, so the test waits until the server holds the
        // token for this UDID and the success flag is set.
        AppTestSupport.idleUntil(() -> mServer.getDevice(udid) != null && token.equals(mServer.getDevice(udid).token)
                && MallSharedPreference.getSendGCMTokenSuccess(main));

        // A call that names no device gets the server's error answer.
        MallSharedPreference.setUDID(main, "");
        // With an empty UDID the call names no device, and the server's error answer clears the
        // success flag.
        refresh.startCommand(0, 2);
        AppTestSupport.idleUntil(() -> !MallSharedPreference.getSendGCMTokenSuccess(main));

        MallSharedPreference.setUDID(main, udid);
        // After MainActivity is destroyed, a further refresh must not send the token.
        controller.pause().stop().destroy();
        refresh.startCommand(0, 3);
        Thread.sleep(500); // a post would have been answered by now
        shadowOf(Looper.getMainLooper()).idle();
        // The flag stays false from the failed call above, showing no send succeeded after
        // MainActivity closed.
        assertFalse(MallSharedPreference.getSendGCMTokenSuccess(main));
    }
}
