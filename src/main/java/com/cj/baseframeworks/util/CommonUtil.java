/*
 * Static helpers that post a stage number to a Handler, compare a dotted server version with the
 * app version, and resolve a content Uri to an image file path through MediaStore.
 */
package com.cj.baseframeworks.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cj.baseframeworks.log.CJOGLog;

public class CommonUtil {
	/**
	 * Does nothing for a null handler. Receivers read the value from the Bundle under the key
	 * STAGE, while msg.what stays at its default of 0.
	 */
	public static void setHandler(Handler hd, int stage) {
		if (hd != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("STAGE", stage);
			msg.setData(data);
			hd.sendMessage(msg);
		}
	}

	/**
	 * 버전 값 비교를 하기 위한 유틸리티.
	 * 서버 버전이 현재 앱 버전보다 높으면 true를 리턴한다.
	 */
	public static boolean isUpdateVersion(Context context, String serverVersion) {
		if (!TextUtils.isEmpty(serverVersion)) {
			String CurrentVersion = SystemUtil.getAppVersion(context);
			String[] currVersionToken = CurrentVersion.split("\\.");
			String[] serverVersionToken = serverVersion.split("\\.");

			if (currVersionToken.length != 3 || serverVersionToken.length != 3) {
				return false;
			}

			try {
				// Compares major, then minor, then patch numerically, so 1.10.0 ranks above 1.9.5.
				// Example: app 1.2.3 against server 1.3.0 returns true at the minor step, while
				// equal versions return false.
				if (Integer.parseInt(currVersionToken[0]) >= Integer.parseInt(serverVersionToken[0])) {
					if (Integer.parseInt(currVersionToken[0]) > Integer.parseInt(serverVersionToken[0])) {
						return false;
					} else {
						if (Integer.parseInt(currVersionToken[1]) >= Integer.parseInt(serverVersionToken[1])) {
							if (Integer.parseInt(currVersionToken[1]) > Integer.parseInt(serverVersionToken[1])) {
								return false;
							} else {
								if (Integer.parseInt(currVersionToken[2]) >= Integer.parseInt(serverVersionToken[2])) {
									if (Integer.parseInt(currVersionToken[2]) > Integer.parseInt(serverVersionToken[2])) {
										return false;
									} else {
										return false;
									}
								} else {
									return true;
								}
							}
						} else
							return true;
					}
				} else
					return true;
			} catch (NumberFormatException e) {
				// A part that is not a number, such as 3b in 1.2.3b, means no update.
				return false;
			}
		} else
			return false;
	}

	/** Uri에 해당하는 이미지 파일 경로를 구한다. **/
	public static String getImageNameToUri(Context context, Uri data) {
		String imgPath = null;
		Cursor cursor = null;
		final String[] ACCEPTABLE_IMAGE_TYPES = { "image/jpeg", "image/png", "image/gif" };
		final String[] columns = { MediaStore.Images.Media.DATA };

		try {
			ContentResolver cr = context.getContentResolver();
			// Only JPEG, PNG and GIF rows match this selection. If the query returns null or no
			// row, the calls below throw, the error is logged and null is returned.
			cursor = cr.query(data, columns,
					"(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))",
					ACCEPTABLE_IMAGE_TYPES,
					null);

			cursor.moveToFirst();

			int data_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			imgPath = cursor.getString(data_index);
		} catch (Exception e) {
			CJOGLog.e(context.getClass().getSimpleName(), "getImageNameToUri() : " + e.getMessage());
		} finally {
			// Runs whether or not reading succeeded, so the cursor is always released.
			if (cursor != null) {
				cursor.close();
			}
		}

		return imgPath;
	}
}
