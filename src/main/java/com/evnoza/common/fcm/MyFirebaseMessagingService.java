package com.evnoza.common.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.util.PreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages of the "notification" topic. The message's data becomes a stored
 * Notification, the unread count goes up by one and HomeActivity is told to refresh its badges.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "fcm";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Message data : " + data);

        Notification notification = new Notification();
        notification.setAction(data.get("action"));
        notification.setTitle(data.get("title"));
        notification.setMessage(data.get("message"));
        notification.setMessage1(data.get("message1"));
        notification.setPromoCode(data.get("promoCode"));
        notification.setImage(data.get("image"));
        notification.setTimeStamp(data.get("timeStamp"));

        // A message with none of these keys cannot be stored, so it is not counted either.
        if (new NotificationDataSource(this).insertNotification(notification) == -1) {
            return;
        }
        PreferenceUtil.setUnreadNotifications(this, PreferenceUtil.getUnreadNotifications(this) + 1);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.talrotor.bataapplication.HomeActivity"));
    }
}
