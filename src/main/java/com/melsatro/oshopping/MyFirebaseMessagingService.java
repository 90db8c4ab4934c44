/*
 * Turns Firebase data messages into system notifications, a popup image screen and a launcher
 * badge count. onMessageReceived runs only while the stored receive-notification preference is on,
 * and copies the data payload into a Bundle. A payload without "PushType" becomes a generic
 * notification that opens MainActivity. A payload with it goes to the two-argument overload, which
 * accepts the push only when its dotted version is not newer than the installed app, then picks a
 * builder by type and downloads an image through getBitmapFromURL where needed. The notification
 * builders get the channel from getNotificationManager before posting, and each typed path that
 * shows something ends with setupBadge.
 */
package com.melsatro.oshopping;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.GCMConstants;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.util.SystemUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsatro.oshopping.activity.MainActivity;
import com.melsatro.oshopping.activity.push.PushDummyActivity;
import com.melsatro.oshopping.activity.push.PushPopupImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    // onMessageReceived 메소드는 FCM 메세지가 왔을 때 실행됩니다.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        // When the preference is off, the message is dropped entirely, so no notification, popup
        // or badge update happens.
        if(MallSharedPreference.getReceiveNotification(this)){

            Bundle bundle = new Bundle();
            // Every data key and value is copied into a Bundle so the payload can travel as an
            // Intent extra and be read by key in the typed handlers; the message's notification
            // part is not read here.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {

                bundle.putString(entry.getKey(), entry.getValue());

            }

            // Only a missing key chooses the generic path; a "PushType" that is present, even
            // empty, goes to the typed handler.
            String push_type = bundle.getString("PushType");
            if(push_type==null) {
                Context context = getApplicationContext();
                // The whole payload rides along as the "push" extra, so MainActivity gets every
                // original key, not just title and body.
                Intent intent = new Intent(context, MainActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .putExtra("push", bundle);
                String title = bundle.getString("title");
                String body = bundle.getString("body");
                // The channel id is the package name, the same id getNotificationManager
                // registers. A missing title becomes an empty string and a missing body becomes
                // the app name.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, getPackageName())
                                .setSmallIcon(R.drawable.ic_notification)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentTitle(title == null ? "" : title)
                                .setContentText(body == null ? getString(R.string.app_name) : body)
                                .setAutoCancel(true) // true : 사용자가 알림을 탭한 후 상태 표시줄에서 알림을 자동으로 제거합니다.
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                NotificationManager notificationManager = getNotificationManager();
                // The fixed id 123 makes each generic push replace the previous one instead of
                // stacking. Request code 0 with FLAG_UPDATE_CURRENT likewise means the tap intent
                // carries the latest bundle.
                notificationManager.notify(123, builder.build());

            }else{
                onMessageReceived(remoteMessage.getFrom(),bundle);
            }
        }
    }



    /**
     * Looks up the system notification service and, on Android 8.0 and later, registers a
     * high-importance channel whose id is the package name, so posts that name that channel can
     * appear. It is called before each post; registering an existing id again does not create a
     * second channel.
     */
    public NotificationManager getNotificationManager() {
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so on older versions the manager is returned unchanged
        // and the builder's channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.app_name)+" Notifications");
            channel.enableLights(true);
            channel.setLightColor(Color.GRAY);
            channel.enableVibration(true);
            channel.canShowBadge();
            // Create channel to show notifications.

            // Register the channel with the system.
            if (notificationManager != null ) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }

    /**
     * Builds a notification from a notification payload, adding an expanded picture when the data
     * map carries "picture_url". FLAG_ONE_SHOT lets the tap intent be used once. The picture is
     * fetched on the calling thread before posting.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setContentInfo(notification.getTitle())
                .setLargeIcon(icon)
                .setColor(Color.BLUE)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification);

        // 이미지 URL 이 존재할 경우입니다.
        // 이미지 URL 값은 FCM 발송 시 포함시켜야 합니다.
        try {
            String pictureUrl = data.get("picture_url");
            // A null or empty URL skips the download, and the notification posts with text only.
            if (!("".equals(pictureUrl)) && pictureUrl != null) {

                URL url = new URL(pictureUrl);
                // If the stream cannot be decoded, bigPicture receives null. An IOException is
                // only logged below, and the notification is still posted without the picture
                // style.
                Bitmap bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                notificationBuilder.setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bigPicture)
                                .setSummaryText(notification.getBody())
                );
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        // 푸시 알림을 보내도록 등록합니다.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // The LED turns on for 1000 ms and off for 300 ms.
        notificationBuilder.setLights(Color.YELLOW, 1000, 300);
        // This path posts with id 0, so it replaces only what this method posted earlier.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 알림 생성
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * "AppVersion", "PushType" and "PID" are trimmed directly, so every typed push is expected to
     * carry them. "TargetUrl" and "Badge" are optional. The sender id is received but not read.
     */
    public void onMessageReceived(String fromUID, Bundle push) {
        String version = push.getString("AppVersion").trim();
        if (isCheckVersion(this, version)){
            String type = push.getString("PushType").trim();
            String pid = push.getString("PID").trim();
            String target_url = push.getString( "TargetUrl" );
            String badge = null;
            // The badge is saved only when the key is present. Otherwise it stays null, and
            // setupBadge later resets the count to 0.
            if(push.containsKey( "Badge" )){
                badge = push.getString("Badge");
                MallSharedPreference.setNotiCount(this, badge);
            }
            // A type that matches none of the four constants shows nothing, although a badge value
            // may already have been saved above.
            if (GCMConstants.PUSH_TYPE_ANTENA_TEXT.equals(type)) {
                String title = push.getString("Title");
                String message = push.getString("Message");
                sendNotification(pid, title, message, target_url, badge);
            }else if (GCMConstants.PUSH_TYPE_ANTENA_IMAGE.equals(type)) {
                String title = push.getString("Title");
                String message = push.getString("Message");
                String img_url = push.getString("ImageUrl");
                // The image type falls back to a plain text notification when the URL is empty or
                // the download or decode yields no bitmap.
                if (!TextUtils.isEmpty(img_url)) {
                    Bitmap bitmap_images = getBitmapFromURL(img_url);
                    if (bitmap_images != null) {
                        sendNotificationBigPictureStyle(pid, title, message, target_url, bitmap_images, badge);
                    }else{
                        sendNotification(pid, title, message, target_url, badge);
                    }
                }else{
                    sendNotification(pid, title, message, target_url, badge);
                }
            }else if (GCMConstants.PUSH_TYPE_POPUP_WEBVIEW.equals(type)) {
                String title = push.getString("Title");
                String message = push.getString("Message");
                sendPopupWebview(pid, title, message, target_url, badge);
            }else if (GCMConstants.PUSH_TYPE_POPUP_IMAGE.equals(type)) {
                String img_url = push.getString("ImageUrl");
                // A popup image carries no title or message; only the image, the target URL and
                // the pid reach the popup screen.
                sendPopupImage(pid, img_url, target_url, badge);
            }
        }
    }
    /**
     * Returns true when the installed version is greater than or equal to the push version,
     * comparing major, minor and patch as integers. For example, installed 2.3.1 against push
     * 2.3.0 gives equal major, equal minor and patch 1 >= 0, so true. Installed 2.9.5 against push
     * 2.10.0 gives minor 9 < 10, so false. An empty version, a token count other than three, or a
     * non-numeric token returns false.
     */
    private boolean isCheckVersion(Context context, String version){
        boolean ret = false;
        if (!TextUtils.isEmpty(version)){
            String[] currVersionToken = SystemUtil.getAppVersion(context).split("\\.");
            String[] pushVersionToken = version.split("\\.");
            if (currVersionToken.length == 3  && pushVersionToken.length == 3) {
                try {
                    // A larger major decides at once; an equal major falls through to minor, and
                    // an equal minor falls through to patch. A smaller number at any level leaves
                    // ret false.
                    if (Integer.parseInt(currVersionToken[0]) >= Integer.parseInt(pushVersionToken[0])) {
                        if (Integer.parseInt(currVersionToken[0]) > Integer.parseInt(pushVersionToken[0])) {
                            ret = true;
                        } else {
                            if (Integer.parseInt(currVersionToken[1]) >= Integer.parseInt(pushVersionToken[1])) {
                                if (Integer.parseInt(currVersionToken[1]) > Integer.parseInt(pushVersionToken[1])) {
                                    ret = true;
                                } else {
                                    if (Integer.parseInt(currVersionToken[2]) >= Integer.parseInt(pushVersionToken[2])) {
                                        ret = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (NumberFormatException ne) {
                }
            }
        }
        return ret;
    }
    /**
     * Posts a text notification whose tap opens PushDummyActivity with type 1, the target URL and,
     * when non-empty, the pid. It uses the id GCMConstants.PUSH_NOTI, which the other two typed
     * builders also use, so each typed notification replaces the last.
     */
    private void sendNotification(String pid, String title, String content, String TargetUrl, String Badge) {
        NotificationManager notificationManager = getNotificationManager();
        Intent notification = new Intent(this, PushDummyActivity.class);
        if (pid != null && pid.length() > 0) {
            notification.putExtra("extra_push_pid", pid);
        }
        notification.putExtra("extra_push_type", 1);
        notification.putExtra("extra_push_target_url", TargetUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT is shared by the typed builders, so the pending
        // tap intent always holds the extras of the most recent push.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  notification, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle( title ).setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
        builder.setAutoCancel( true );
        notificationManager.notify(GCMConstants.PUSH_NOTI, builder.build());

        setupBadge(Badge);
    }

    /**
     * Fetches and decodes an image over HTTP on the calling thread. It returns null when any
     * exception occurs, from a malformed URL or connection error through to decoding, so callers
     * treat null as "no image".
     */
    public  Bitmap getBitmapFromURL(String src){
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try{
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            CJOGLog.d("DENSITY : "+connection.getContentLength());
            // A body over 1,000,000 bytes is decoded with inSampleSize 2, halving width and height
            // (for example, 1,500,000 bytes turns a 2000x2000 image into 1000x1000). An unknown
            // length of -1 decodes at full size.
            if(connection.getContentLength()>1000000) {
                // 큰 이미지는 절반 크기로 디코딩
                options.inSampleSize = 2;
            }
            bitmap = BitmapFactory.decodeStream(input , null , options);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Releases the connection and its stream, on success and on failure.
            if(connection != null) connection.disconnect();
        }
        return bitmap;
    }

    /**
     * Same intent and settings as the text notification, plus an expanded BigPictureStyle view
     * showing the bitmap, with the title as the expanded title and the content as the summary.
     */
    private void sendNotificationBigPictureStyle(String pid, String title,	String content, String TargetUrl, Bitmap bitmap_images, String Badge) {

        NotificationManager notificationManager = getNotificationManager();
        Intent notification = new Intent(this, PushDummyActivity.class);
        if (pid != null && pid.length() > 0) {
            notification.putExtra("extra_push_pid", pid);
        }
        notification.putExtra("extra_push_type", 1);
        notification.putExtra("extra_push_target_url", TargetUrl);
        notification.putExtra("extra_push_pid",pid);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  notification, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle( title ).setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
        builder.setAutoCancel( true );

        NotificationCompat.BigPictureStyle notiStyle = new  NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(content);
        notiStyle.bigPicture(bitmap_images);
        builder.setStyle(notiStyle);

        notificationManager.notify(GCMConstants.PUSH_NOTI, builder.build());

        setupBadge(Badge);


    }

    /**
     * Differs from the text notification only in passing push type 2 to PushDummyActivity.
     */
    private void sendPopupWebview(String pid, String title,	String content, String TargetUrl, String Badge) {
        NotificationManager notificationManager = getNotificationManager();
        Intent notification = new Intent(this, PushDummyActivity.class);
        if (pid != null && pid.length() > 0) {
            notification.putExtra("extra_push_pid", pid);
        }
        notification.putExtra("extra_push_type", 2);
        notification.putExtra("extra_push_target_url", TargetUrl);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  notification, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle( title ).setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
        builder.setAutoCancel( true );

        notificationManager.notify(GCMConstants.PUSH_NOTI, builder.build());
        setupBadge(Badge);
    }

    /**
     * Posts no notification. It downloads the image, writes it to internal storage and starts
     * PushPopupImageActivity directly with the file path. If the download fails, nothing is shown
     * and the badge is not updated.
     */
    private void sendPopupImage(String pid, String img_url, String target_url, String Badge) {

        Intent notification = new Intent(this, PushPopupImageActivity.class);
        if (pid != null && pid.length() > 0) {
            notification.putExtra("extra_push_pid", pid);
        }
        notification.putExtra("extra_push_type", 1);
        notification.putExtra("extra_push_target_url", target_url);

        Bitmap bitmap_images = getBitmapFromURL(img_url);

        if (bitmap_images != null) {

            // 다운로드한 이미지를 내부 저장소에 저장한 후 경로를 팝업 화면에 전달
            String abspath = getFilesDir().getAbsolutePath();
            // The fixed name means each popup image overwrites the previous file; deleting first
            // clears any old file before the new write.
            File f = new File(abspath + "/imagepush.jpg");
            if (f.exists()) {
                f.delete();
            }
            try {

                FileOutputStream out = new FileOutputStream(f);
                // JPEG at quality 100 re-encodes the decoded bitmap with the least compression
                // loss.
                bitmap_images.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failed write returns before the activity starts or the badge changes, so the
                // popup never opens on a partial file.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            notification.putExtra("extra_push_image_url", f.getPath());
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings
            // an existing popup instance to the front instead of stacking another.
            notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notification);

            setupBadge(Badge);

        }
    }



    /**
     * 아이콘 배지 설정
     */
    private void setupBadge(String Badge) {

        // A null or non-numeric badge yields 0. For example, "5" gives 5 and "abc" gives 0, which
        // clears the count.
        int badgeCount = 0;
        if(Badge == null) {
            badgeCount = 0;
        }else{
            try{
                badgeCount = Integer.parseInt( Badge );
            }catch (NumberFormatException nfe){
            }
        }

        // The count is stored in GlobalApplication and then broadcast with the package and
        // MainActivity class name, so a launcher that handles BADGE_COUNT_UPDATE can show it on
        // the app icon.
        GlobalApplication.setApplicationBadgeCount(badgeCount);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        intent.putExtra("badge_count", badgeCount);
        sendBroadcast(intent);
    }

}
