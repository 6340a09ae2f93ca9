/*
 * Robolectric test for push notifications. push() builds a RemoteMessage from key/value pairs and
 * hands it straight to the messaging service. The service is expected to store each known message,
 * raise the unread count and send a local broadcast for it. A receiver on the home action counts
 * those broadcasts. The test then opens the notification list to check row order and content,
 * checks that opening the list resets the unread count, and checks that the clear menu item
 * empties both the list and the database.
 */
package com.talrotor.bataapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.fcm.MyFirebaseMessagingService;
import com.evnoza.common.util.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundNotificationTest extends ShopTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Incremented by the receiver and awaited until it reaches 2.
     */
    private int broadcasts;

    /** Play services hands the service a RemoteMessage built from the pushed data keys. */
    private void push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments are key, value pairs; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // A new service is built and created for each message, and onMessageReceived is called
        // directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void pushIsStoredCountedAndListedNewestFirstThenCleared() {
        // Confirms the manifest routes the messaging event to this service, which the direct calls
        // in push() skip.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0)
                .serviceInfo.name);
        // Every broadcast on this action bumps the counter; only two of the three pushes should
        // trigger one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("com.talrotor.bataapplication.HomeActivity"));

        // The first message carries a promo code and an image; the second carries neither.
        push("action", "offer", "title", "Monsoon sale", "message", "Flat 20% off", "promoCode", "RAIN20",
                "image", "https://www.shop.example/images/placeholder.png", "timeStamp", "01-07-2026 10:00");
        push("title", "New arrivals", "message", "Fresh styles are in", "timeStamp", "02-07-2026 09:30");
        // nothing the app knows: not stored, not counted, no broadcast
        push("colour", "red");
        // The count check uses a wait because the broadcasts may arrive after push returns.
        waitUntil("the badge broadcasts", () -> broadcasts == 2);
        assertEquals(2L, (long) PreferenceUtil.getUnreadNotifications(app));
        assertEquals(2, new NotificationDataSource(app).getAllNotifications().size());

        NotificationActivity activity = launch(NotificationActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil("both rows", () -> list.getChildCount() == 2);
        // Row 0 holds the later message, so the list is newest first.
        List<String> newest = texts(list.getChildAt(0));
        assertEquals(List.of("New arrivals", "02-07-2026 09:30", "Fresh styles are in"), newest);
        // The promo code is shown with a prefix, and the image view is visible only for the
        // message that had an image.
        assertEquals(List.of("Monsoon sale", "01-07-2026 10:00", "Flat 20% off", "CODE : RAIN20"),
                texts(list.getChildAt(1)));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_promotion).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_promotion).getVisibility());
        // Opening the list marks every notification as read.
        assertEquals(0L, (long) PreferenceUtil.getUnreadNotifications(app));

        // Clear must also delete the stored rows, as the database check below confirms.
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        waitUntil("the list emptied", () -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertTrue(new NotificationDataSource(app).getAllNotifications().isEmpty());
    }
}
