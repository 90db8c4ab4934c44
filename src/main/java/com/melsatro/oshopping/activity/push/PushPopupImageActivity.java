/*
 * Everything this popup needs comes from its starting intent, which is read once in onCreate for
 * the image and again in onClick for the pid and the target, so it keeps no fields of its own. The
 * image and the close button share one listener. onClick forwards to MainActivity only for the
 * image, and every click ends the popup.
 */
package com.melsatro.oshopping.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cj.baseframeworks.log.CJOGLog;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.activity.MainActivity;

/**
 * Popup of a type-4 push: it shows the image file saved at "extra_push_image_url". A tap on the image
 * opens "extra_push_target_url" in MainActivity as a type-1 push; close just finishes.
 */
public class PushPopupImageActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PushPopupImageActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_popup_image);

		// The extra is used as a local file path, because decodeFile reads it from storage; if the
		// file cannot be decoded, decodeFile returns null and the image stays empty.
		String imagePath = getIntent().getStringExtra("extra_push_image_url");
		CJOGLog.d(TAG, "image : " + imagePath);

		ImageView imageView = findViewById(R.id.iv_push_image);
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		imageView.setOnClickListener(this);
		findViewById(R.id.bt_push_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_push_image) {
			Intent intent = new Intent(this, MainActivity.class);
			// The pid is passed on only when it is non-empty, so a null or "" value leaves
			// MainActivity with no pid extra at all.
			String pid = getIntent().getStringExtra("extra_push_pid");
			if (pid != null && pid.length() > 0) {
				intent.putExtra("extra_push_pid", pid);
			}
			intent.putExtra("extra_push_type", 1);
			intent.putExtra("extra_push_target_url", getIntent().getStringExtra("extra_push_target_url"));
			// With CLEAR_TOP and SINGLE_TOP together, a running MainActivity has the activities
			// above it cleared and gets this intent through onNewIntent rather than being created
			// a second time.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Sits outside the if, so a tap on the image also closes the popup once MainActivity is
		// started.
		finish();
	}
}
