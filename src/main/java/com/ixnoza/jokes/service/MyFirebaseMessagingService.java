/*
 * Turns incoming cloud messages into notifications that open HomeActivity. The data payload's
 * "message" entry must be a JSON string holding a text "message" and an int "msgType". The builder
 * is chosen by Android version: on 8.0 and later showNotificationInOreo first creates a channel,
 * while older versions use sendNotificationOnly. Both builders pass msgType to HomeActivity as an
 * intent extra. A payload with only a notification part is logged and shows nothing.
 */
package com.ixnoza.jokes.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM messages and shows them as notifications that open the home screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                try {
                    // Example: data {"message": "{\"message\":\"Hi\",\"msgType\":2}"} gives the
                    // text "Hi" and type 2. Any exception from parsing or building is caught and
                    // printed, so a bad payload shows no notification.
                    JSONObject json = new JSONObject(remoteMessage.getData().get("message"));
                    showNotificationInOreo(json.getString("message"),json.getInt("msgType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject json = new JSONObject(remoteMessage.getData().get("message"));
                    sendNotificationOnly(json.getString("message"),json.getInt("msgType"));
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param msg FCM message body received.
     */
    private void sendNotificationOnly(String msg,int msgType) {

        // The launcher icon becomes the large icon on the notification.
        Bitmap iconBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("msgType",msgType);
        // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task and clears the
        // activities above it, so the tap is delivered to that instance instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With a fixed request code and FLAG_UPDATE_CURRENT, each new message overwrites the
        // extras of the one shared pending intent, so an older notification opens with the latest
        // msgType.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This path runs only below 8.0, where notifications need no channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(iconBtm)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed id 0 makes each message replace the previous notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    private void showNotificationInOreo(String msg,int msgType) {
        // The app name doubles as the channel id and is passed to the builder below, so both must
        // use the same string.
        String id = getResources().getString(R.string.app_name); // channel id

        // Repeats the caller's version check so the channel API, which exists only from 8.0, is
        // never reached on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            CharSequence name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(msg);
            mChannel.enableLights(true);
            // Runs for every message; the same id keeps a single channel, and its description
            // takes the latest message text.
            nm.createNotificationChannel(mChannel);


            Intent mainNotification = new Intent(getApplicationContext(), HomeActivity.class);
            mainNotification.putExtra("msgType",msgType);

            // Request code 123 with FLAG_UPDATE_CURRENT shares one pending intent across messages,
            // so its msgType extra is always the latest one.
            PendingIntent mainpendingIntent = PendingIntent.getActivity(getApplicationContext(), 123, mainNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            // The fixed id 1 replaces the previous notification. No sound or big-text style is set
            // here; the channel's high importance decides how it alerts.
            nm.notify(1, new NotificationCompat.Builder(getApplicationContext(), id)
                    .setSmallIcon(R.drawable.ic_notification).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setChannelId(id)
                    .setContentTitle(getResources().getString(R.string.app_name)).setAutoCancel(true).setContentIntent(mainpendingIntent).setNumber(1).setColor(255).setContentText(msg)
                    .setWhen(System.currentTimeMillis()).build());
        }
    }

}
