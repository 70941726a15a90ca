/*
 * Turns each incoming Firebase data message into a system notification that opens
 * SplashScreenActivity. onMessageReceived takes the title from the "title" field and the body from
 * the "information" field of the JSON string in "description". sendNotification then builds and
 * posts it, using a notification channel on Android 8.0 and later. A static counter gives each
 * notification its own id so earlier ones are not replaced.
 */
package com.fenvetra.dial4242.owner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Hold the last parsed title and body; they are only passed on to sendNotification.
     */
    private String Title, Body;
    /**
     * Next notification id, starting at 9002 and raised after each post; being static it lasts for
     * the process and restarts at 9002 in a new one, so a new notification can then replace an old
     * one still showing with that id.
     */
    public static int notifyID = 9002;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v("RemoteMessage :", " RemoteMessage " + remoteMessage.getData());
        if (remoteMessage.getData() != null) {
            try {
                // description must hold a JSON string; if it is missing, not JSON, or lacks
                // information, the parse throws, the catch prints the trace and no notification is
                // posted.
                JSONObject object = new JSONObject(remoteMessage.getData().get("description"));
                Body = object.getString("information");
                Title = remoteMessage.getData().get("title");
                sendNotification(Title, Body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title, String messageBody) {
        // CLEAR_TOP with NEW_TASK brings the splash screen to the front, closing activities above
        // an existing instance of it.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("extra", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an unchanging intent mean every call returns the same PendingIntent;
        // flags 0 keeps its existing extras, which are identical anyway.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Bitmap bigBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_package_channel_1"; // The id of the channel.
            CharSequence CHANNEL_NAME = "my_package_channel"; // The user-visible name of the channel.
            String CHANNEL_DESCRIPTION = "my_package_first_channel";
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's importance and vibration are fixed once created, so it is made only when
            // the lookup finds none; later calls reuse it.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription(CHANNEL_DESCRIPTION);
                mChannel.enableVibration(true);
                // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
                // 200, wait 300, and so on.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mNotificationManager.createNotificationChannel(mChannel);
            }
            Notification notification;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            mBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_fcm_noti) // required
                    .setContentText(messageBody)  // required
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(bigBitMap)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notification = mBuilder.build();

            mNotificationManager.notify(notifyID, notification);

        } else {

            // Below Android 8.0 NotificationCompat ignores the channel id, so the resource string
            // only satisfies the builder.
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_fcm_noti)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSound(defaultSoundUri)
                            .setLargeIcon(bigBitMap)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyID, notificationBuilder.build());
        }
        // Raised after posting, so the first message uses 9002 and the next 9003.
        notifyID ++;
    }
}
