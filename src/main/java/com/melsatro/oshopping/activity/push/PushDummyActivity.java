package com.melsatro.oshopping.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatro.oshopping.activity.MainActivity;

/**
 * The push notification's target. It hands the push extras to MainActivity, which is started afresh
 * or, when it is already on top, gets them through onNewIntent, and then finishes.
 */
public class PushDummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
}
