package com.melsatro.oshopping;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.melsatro.oshopping.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * The start (README): the host's part only. With the shop server stand-in running and the published
 * remote config pointing the app at it, the phone launches the app; the screen is then printed and
 * drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = AppTestSupport.startServer();
        AppTestSupport.publishConfig(server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        final WebView home = ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getFragment(0).getWebView();
        final String serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // Start-up is done once home shows the server's main page, the splash is gone and the
        // start-up calls' answers are stored; time goes on a second a round.
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return serverUrl.equals(shadowOf(home).getLastLoadedUrl()) && activity.findViewById(R.id.splash) == null
                    && !MallSharedPreference.getCategoryData(activity).isEmpty()
                    && !MallSharedPreference.getGuideSearchData(activity).isEmpty();
        });

        System.out.println("home page   : " + shadowOf(home).getLastLoadedUrl());
        System.out.println("splash      : " + (activity.findViewById(R.id.splash) == null ? "gone" : "showing"));
        ViewGroup footer = activity.findViewById(R.id.layout_footer);
        for (int i = 0; i < footer.getChildCount(); i++) {
            System.out.println("footer      : " + ((TextView) footer.getChildAt(i)).getText());
        }
        System.out.println("cart badge  : " + MallSharedPreference.getCartCount(activity));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen      : " + png.getAbsolutePath());
        server.stop();
    }
}
