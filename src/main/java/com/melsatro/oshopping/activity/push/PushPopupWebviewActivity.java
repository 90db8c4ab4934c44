/*
 * The popup keeps the requested address in a field and returns that address on go. If the user
 * follows links inside the popup, the caller still gets the URL the push named, not the page
 * finally shown. Any click other than go counts as a close.
 */
package com.melsatro.oshopping.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.view.webview.CJOGWebView;
import com.melsatro.oshopping.R;

/**
 * Popup of a type-3 push (extra_push_type 2), started by MainActivity for result 5000. It shows the
 * page of "extra_push_target_url"; go returns RESULT_OK with that page as "url", close returns
 * RESULT_CANCELED.
 */
public class PushPopupWebviewActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PushPopupWebviewActivity.class.getSimpleName();

	private String mTargetUrl;
	private CJOGWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_popup_webview);

		mTargetUrl = getIntent().getStringExtra("extra_push_target_url");
		CJOGLog.d(TAG, "target url : " + mTargetUrl);

		mWebView = findViewById(R.id.wv_push_popup);
		// Setting any WebViewClient makes links the page opens load inside this WebView instead of
		// being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mTargetUrl);

		findViewById(R.id.bt_push_go).setOnClickListener(this);
		findViewById(R.id.bt_push_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.bt_push_go) {
			Intent data = new Intent();
			data.putExtra("url", mTargetUrl);
			setResult(RESULT_OK, data);
		} else {
			// The close button and any other clicked view land here, so the caller sees a cancel
			// with no data.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
