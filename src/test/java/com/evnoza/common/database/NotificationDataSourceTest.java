/*
 * Checks NotificationDataSource under Robolectric with the application context. Inserted
 * notifications come back from getAllNotifications in insert order, with every field and with the
 * id that insertNotification returned. deleteNotification removes only the given row, and
 * deleteAllNotifications leaves the table empty. Each row is built from one JSON template, so each
 * row's fields differ from every other row's.
 */
package com.evnoza.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnoza.common.fcm.Notification;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataSourceTest {

    private final Gson gson = new Gson();
    private final NotificationDataSource source = new NotificationDataSource(RuntimeEnvironment.getApplication());

    /**
     * Builds a notification whose seven fields are each field's own letter followed by s. For
     * example, note("2") gives title t2 and promoCode p2, so two columns read back swapped would
     * change the compared JSON.
     */
    private Notification note(String s) {
        return gson.fromJson(String.format("{action:'a%1$s',title:'t%1$s',message:'m%1$s',message1:'n%1$s',"
                + "promoCode:'p%1$s',image:'i%1$s',timeStamp:'s%1$s'}", s), Notification.class);
    }

    @Test
    public void rowsComeBackWithTheirIdsAndEveryColumn() {
        Notification first = note("1");
        Notification second = note("2");
        // Each id is taken from the insert's return value. One comparison of whole JSON arrays
        // then checks ids, field values and list order together.
        first.setId(String.valueOf(source.insertNotification(first)));
        second.setId(String.valueOf(source.insertNotification(second)));

        assertEquals(gson.toJson(new Notification[]{first, second}), gson.toJson(source.getAllNotifications()));
    }

    @Test
    public void deleteRemovesTheGivenRowThenDeleteAllEmptiesTheTable() {
        source.insertNotification(note("1"));
        source.insertNotification(note("2"));
        // Deletes whichever row is listed first, which the checks below expect to be note 1,
        // leaving only t2.
        source.deleteNotification(source.getAllNotifications().get(0));

        List<Notification> left = source.getAllNotifications();
        assertEquals(1, left.size());
        assertEquals("t2", left.get(0).getTitle());

        source.deleteAllNotifications();
        assertTrue(source.getAllNotifications().isEmpty());
    }
}
