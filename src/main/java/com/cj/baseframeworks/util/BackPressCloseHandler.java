/*
 * Implements press-back-twice-to-exit. The first press shows a toast and records the time. A
 * second press within 2000 ms finishes this activity and all tracked activities, then kills the
 * process.
 */
package com.cj.baseframeworks.util;

import android.app.Activity;
import android.widget.Toast;

import com.cj.baseframeworks.BaseApplication;
import com.melsatro.oshopping.R;

/**
 * 백 버튼을 2초 안에 2번 눌러 앱을 종료할때 사용
 */
public class BackPressCloseHandler {
	private Activity activity;
	private long backKeyPressedTime = 0;
	private Toast toast;
	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		// Also true on the very first press, because the stored time starts at 0.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showToastEnd();
		} else if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
			activity.finish();
			toast.cancel();
			BaseApplication.finishActivities();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/** 앱 종료 안내 메시지 출력하는 부분 **/
	public void showToastEnd() {
		toast  = Toast.makeText(activity, R.string.app_end, Toast.LENGTH_SHORT);
		toast.show();
	}
}
