/*
 * Acts as an entry point for a custom-scheme link and shows no content of its own. When the link's
 * data starts with SCHEME followed by ACTION_WEB, the remaining text is passed as a web URL to
 * MainActivity. The activity finishes in onCreate whether or not the link matched.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.melsatro.oshopping.activity.MainActivity;

public class SchemeActivity extends Activity {
    private final String SCHEME = "cjwowshop://";
    private final String ACTION_WEB = "web|";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(76,199,76));
        }

        // Example: data "<SCHEME>web|/item/1" becomes "web|/item/1" and then "/item/1".
        // String.replace removes every occurrence of each prefix, not only the leading one.
        if(getIntent().getDataString() != null) {
            String data = getIntent().getDataString();
            if(data.startsWith(SCHEME)) {
                data = data.replace(SCHEME, "");

                if(data.startsWith(ACTION_WEB)) {
                    startWebViewActivity(data.replace(ACTION_WEB, ""));
                }
            }
        }

        // Finishing here covers every case, including missing data, an unknown scheme and an
        // unknown action.
        finish();
    }



    /**
     * 웹뷰액티비티 실행
     * @param webUrl 모바일 웹 URL
     */
    private void startWebViewActivity(String webUrl){
        // An empty remainder, such as "<SCHEME>web|", starts nothing.
        if(!TextUtils.isEmpty(webUrl)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_webview_url", webUrl);
            intent.putExtra("extra_webview_title", "");
            // CLEAR_TOP removes activities above an existing MainActivity, and SINGLE_TOP delivers
            // the intent to that instance through onNewIntent instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
