/*
 * Checks how MainActivity applies the Firebase remote config and the device location, using
 * Robolectric. Each test launches the activity through start and drives the main looper with
 * advance or simulateLocation. It then reads the results from URLConstants, MallSharedPreference
 * and the home page's WebView returned by home. The first two tests publish a config on a
 * ShopServer before launch and watch the URL constants and how long the splash stays. The last two
 * grant or refuse the location permissions and check what is stored and appended to loaded URLs.
 */
package com.melsatro.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsatro.oshopping.activity.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLocationTest {
    /**
     * Set only by tests that start a server; it stays null in the location tests, hence the null
     * check on teardown.
     */
    private ShopServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        // Runs even without a server, so static URL constants and stored preferences set by one
        // test do not carry into the next.
        AppTestSupport.reset();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so start-up work such as
        // the config fetch and the permission request has begun before the test reads anything.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void advance(long seconds) {
        // Robolectric's paused main looper runs posted and delayed tasks only as simulated time
        // passes; idleFor moves that clock by whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static WebView home(MainActivity activity) {
        // Page 0 of the pager in R.id.container holds the home page's web view.
        return ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getFragment(0).getWebView();
    }

    /** A published config with remote_config_enable YES points the app at it and reloads home. */
    @Test
    public void publishedConfigSwitchesUrlsAndReloadsHome() throws Exception {
        mServer = AppTestSupport.startServer();
        // Published before start so that the app's start-up fetch receives it.
        AppTestSupport.publishConfig(mServer);
        MainActivity activity = start();

        String host = "127.0.0.1:" + mServer.getPort();
        // The published config switches the scheme to plain http and the domain to the server's
        // host and port; the cookie domain keeps only the host, without the port.
        assertEquals("http://", URLConstants.HTTPS);
        assertEquals(host, URLConstants.DOMAIN_REAL);
        assertEquals("127.0.0.1", URLConstants.COOKIE_DOMAIN_REAL);
        assertEquals("http://" + host + "/", shadowOf(home(activity)).getLastLoadedUrl());
        // A reload keeps the splash for 10 s instead of 5 s.
        advance(6);
        assertNotNull(activity.findViewById(R.id.splash));
        // Five more seconds, 11 in all, is past the 10 s, so the splash must be gone.
        advance(5);
        assertNull(activity.findViewById(R.id.splash));
    }

    /** Without a published config the defaults stay; a changed version_code alone reloads. */
    @Test
    public void defaultsWithoutPublishedConfigAndVersionChangeReloads() throws Exception {
        MainActivity activity = start();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // No server is running, so the in-app defaults hold: remote_config_enable is "NO" and the
        // constants keep the https shop domain.
        assertEquals("NO", config.getString("remote_config_enable"));
        assertEquals("https://", URLConstants.HTTPS);
        assertEquals("www.shop.example", URLConstants.DOMAIN_REAL);
        assertEquals(".shop.example", URLConstants.COOKIE_DOMAIN_REAL);
        advance(6);
        // Without a reload the splash is gone within 6 s.
        assertNull(activity.findViewById(R.id.splash));

        mServer = AppTestSupport.startServer();
        // remote_config_enable stays NO, so the URLs must not change; only version_code differs
        // from the defaults.
        AppTestSupport.publishConfig(mServer, "remote_config_enable=NO", "version_code=2");
        activity = start();
        // getInstance gives the same object, so the value fetched by the second launch is readable
        // through config.
        assertEquals("2", config.getString("version_code"));
        assertEquals("www.shop.example", URLConstants.DOMAIN_REAL);
        advance(6);
        // Still showing at 6 s, so the version change alone triggered the longer reload splash.
        assertNotNull(activity.findViewById(R.id.splash));
    }

    private static void simulateLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(13.75);
        location.setLongitude(100.5);
        // The current time keeps the fix recent.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // idle delivers the fix to the registered location listeners before the test reads
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the permission granted the location is stored and every loaded URL carries it. */
    @Test
    public void grantedLocationIsStoredAndAppendedToUrls() {
        // Granted before launch, so the activity can register for updates at once instead of
        // waiting on a request's answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start();
        simulateLocation();
        // The coordinates are stored as their decimal strings.
        assertEquals("13.75", MallSharedPreference.getLatitude(activity));
        assertEquals("100.5", MallSharedPreference.getLongitude(activity));

        String main = URLManager.getWebUrl(activity, 1000);
        home(activity).loadUrl(main);
        // Loading the plain main URL through home ends with the stored coordinates appended as lat
        // and lng query parameters.
        assertEquals(main + "?lat=13.75&lng=100.5", shadowOf(home(activity)).getLastLoadedUrl());
    }

    /** A refused permission leaves nothing stored and the URLs as they are. */
    @Test
    public void refusedLocationStoresNothing() {
        MainActivity activity = start();
        // Reuses the names from the activity's own request, so the denial below answers exactly
        // what was asked, under request code 1000.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        simulateLocation();
        // An empty string means no latitude was stored.
        assertEquals("", MallSharedPreference.getLatitude(activity));

        String main = URLManager.getWebUrl(activity, 1000);
        home(activity).loadUrl(main);
        // With nothing stored, nothing is appended to the URL.
        assertEquals(main, shadowOf(home(activity)).getLastLoadedUrl());
    }
}
