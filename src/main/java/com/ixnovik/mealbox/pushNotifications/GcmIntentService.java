/*
 * Turns incoming cloud messages into status-bar notifications. onHandleIntent sorts each delivered
 * intent by its cloud message type. Send errors and server-side deletions are only logged.
 * Ordinary messages go to sendNotification, which parses them as JSON, passes the parsed object to
 * MainActivity and posts a notification that opens MainActivity when tapped.
 */
package com.ixnovik.mealbox.pushNotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.MainActivity;
import com.ixnovik.mealbox.R;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one ID, so a new message replaces the one already
     * showing instead of stacking up.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras carries nothing to show and falls straight through to the
        // completion call below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                Log.i(NotificationHandler.TAG, "Send error: " + extras.toString());
            else
                if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                Log.i(NotificationHandler.TAG, "Deleted messages on server: " + extras.toString());
            else
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(NotificationHandler.TAG, extras.toString());
                // Only the "content" extra is used; its text is parsed as JSON into a
                // PushNotification.
                sendNotification(extras.getString("content"));
            }
        }
        // Reached on every path, whatever the message type or extras, so each delivered intent is
        // completed.
        NotificationBroadcastReceiver.completeWakefulIntent(intent);
    }
    private void sendNotification(String msg) {
        Models.PushNotification message = Models.Shared().jsonToObject(MarketClient.Shared().gson, msg, Models.PushNotification.class);
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across notifications
        // rather than adding a new one each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // The app receives the parsed message before the notification is built, so in-app handling
        // does not wait for the user to tap it.
        MainActivity.handlePushMessage(message);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentTitle(message.header)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message.message))
                        .setContentText(message.message).setDefaults(Notification.DEFAULT_ALL);

        mBuilder.setContentIntent(contentIntent);
        // Tapping the notification both opens MainActivity and dismisses it.
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
