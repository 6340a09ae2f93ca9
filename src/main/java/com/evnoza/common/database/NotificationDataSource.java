/*
 * Stores, reads and deletes push-notification records in the local SQLite table defined by
 * NotificationEntry, opening it through one DatabaseHelper per instance. Notification objects are
 * written field by field and read back by the fixed column positions of the projection array, so
 * that array and the index-based reads must change together. Every method asks the helper for a
 * writable database, so whichever call comes first may create the table.
 */
package com.evnoza.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnoza.common.fcm.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataSource {

    /**
     * This column order fixes the cursor indexes 0 to 7 read in getAllNotifications; _ID comes
     * first, so index 0 is the row id.
     */
    String[] projection = {
            NotificationEntry._ID,
            NotificationEntry.COLUMN_NAME_ACTION,
            NotificationEntry.COLUMN_NAME_TITLE,
            NotificationEntry.COLUMN_NAME_MESSAGE,
            NotificationEntry.COLUMN_NAME_MESSAGE_1,
            NotificationEntry.COLUMN_NAME_PROMO_CODE,
            NotificationEntry.COLUMN_NAME_IMAGE,
            NotificationEntry.COLUMN_NAME_TIMESTAMP,
    };
    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Building the helper does not open the file; SQLiteOpenHelper opens it on the first
     * get...Database call.
     */
    public NotificationDataSource(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insertNotification(Notification notification) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Null fields are skipped, which leaves those columns NULL; the id is never put here
        // because SQLite assigns _ID.
        if (notification.getAction() != null) {
            values.put(NotificationEntry.COLUMN_NAME_ACTION, notification.getAction());
        }
        if (notification.getTitle() != null) {
            values.put(NotificationEntry.COLUMN_NAME_TITLE, notification.getTitle());
        }
        if (notification.getMessage() != null) {
            values.put(NotificationEntry.COLUMN_NAME_MESSAGE, notification.getMessage());
        }
        if (notification.getMessage1() != null) {
            values.put(NotificationEntry.COLUMN_NAME_MESSAGE_1, notification.getMessage1());
        }
        if (notification.getPromoCode() != null) {
            values.put(NotificationEntry.COLUMN_NAME_PROMO_CODE, notification.getPromoCode());
        }
        if (notification.getImage() != null) {
            values.put(NotificationEntry.COLUMN_NAME_IMAGE, notification.getImage());
        }
        if (notification.getTimeStamp() != null) {
            values.put(NotificationEntry.COLUMN_NAME_TIMESTAMP, notification.getTimeStamp());
        }

        long id = db.insert(
                NotificationEntry.TABLE_NAME,
                null,
                values);

        Log.d("NotificationDataSource", "new notification added : status : " + id);
        return id;
    }

    public List<Notification> getAllNotifications() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        List<Notification> notificationList = new ArrayList<>();
        // Passing null for every filter selects all rows, and with no ORDER BY the order of the
        // list is not guaranteed.
        Cursor cursor = db.query(
                NotificationEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification notification = new Notification();
            // The integer _ID is read as text, so row 5 becomes "5", which suits the String that
            // setId takes.
            notification.setId(cursor.getString(0));
            notification.setAction(cursor.getString(1));
            notification.setTitle(cursor.getString(2));
            notification.setMessage(cursor.getString(3));
            notification.setMessage1(cursor.getString(4));
            notification.setPromoCode(cursor.getString(5));
            notification.setImage(cursor.getString(6));
            notification.setTimeStamp(cursor.getString(7));
            notificationList.add(notification);

            cursor.moveToNext();
        }

        Log.i("NotificationDataSource", "total notifications cursor size : " + cursor.getCount() +
                " total notification found : " + notificationList.size());
        cursor.close();

        return notificationList;
    }

    public void deleteAllNotifications() {

        // Removes every row but keeps the table itself, unlike SQL_DELETE_NOTIFICATION, which
        // drops it.
        String deleteAllDatabase = "delete from " + NotificationEntry.TABLE_NAME;

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(deleteAllDatabase);
    }

    public void deleteNotification(Notification notification) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The id is matched with LIKE against its string form. A getId of "5" deletes the row
        // whose _ID is 5, and status holds the number of rows removed, 0 when none match.
        String selection = NotificationEntry._ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(notification.getId())};
        int status = db.delete(NotificationEntry.TABLE_NAME, selection, selectionArgs);

        Log.d("NotificationDataSource", "notification deleted : " + notification.getId() +
                "status : " + status);
    }

}
