package com.melsatro.oshopping;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cj.baseframeworks.constants.URLConstants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * What the tests share: waiting for work that other threads hand to the main looper, the shop
 * server stand-in and the published remote config that points the app at it.
 */
public final class AppTestSupport {
    public static final String PUBLISHED_CONFIG = "remoteconfig.published";

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (Volley, services and tasks post there). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the shop server stand-in on a free port of 127.0.0.1. */
    public static ShopServer startServer() throws IOException {
        ShopServer server = new ShopServer(0);
        server.start();
        return server;
    }

    /** Publishes a remote config that points the app at the server, as the start-up fetch reads it. */
    public static File publishConfig(ShopServer server, String... extraLines) throws IOException {
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("remote_config_enable=YES\nscheme_http=http\\://\nscheme_https=http\\://\n");
            writer.write("domain_real=127.0.0.1\\:" + server.getPort() + "\ncookie_real=127.0.0.1\n");
            for (String line : extraLines) {
                writer.write(line + "\n");
            }
        }
        System.setProperty(PUBLISHED_CONFIG, file.getAbsolutePath());
        return file;
    }

    /**
     * Publishes and activates a config pointing at the server, as a config fetched on an earlier
     * launch is: the app then starts against the server and does not reload home.
     */
    public static void activatePublished(ShopServer server, String... extraLines) throws IOException {
        publishConfig(server, extraLines);
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /**
     * Restores the process-wide state that outlives one test: the URLs, the published config and
     * the remote config client with its activated values, and the local broadcasts, whose
     * receivers (those of MainActivities a test leaves undestroyed) would outlive the test.
     */
    public static void reset() {
        System.clearProperty(PUBLISHED_CONFIG);
        URLConstants.setRemoteConfig(null);
        try {
            Field instance = FirebaseRemoteConfig.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
