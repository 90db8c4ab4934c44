/*
 * Shows a two-step guide screen. The first button hides step 1 and shows step 2. The second button
 * saves in shared preferences that the guide is turned off, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.melsatro.oshopping.R;

public class QRGuideActivity extends Activity {
    /**
     * Public request code for callers that start this screen with startActivityForResult.
     */
    public static final int REQUEST_CODE = 1012;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_guide);

        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(76,199,76));
        }
    }

    /**
     * Public with a single View parameter, which is the signature Android needs for a handler
     * named in a layout's onClick attribute.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_guide_next :
            {
                findViewById(R.id.ll_guide_step_2).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_guide_step_1).setVisibility(View.GONE);
            }
            break;
            case R.id.bt_guide_ok :
            {
                // The preference is saved before the result is set, so the caller sees RESULT_OK
                // only once the guide is turned off.
                MallSharedPreference.setDisableQRGuide(this);
                setResult(Activity.RESULT_OK);

                finish();
            }
            break;
        }
    }
}
