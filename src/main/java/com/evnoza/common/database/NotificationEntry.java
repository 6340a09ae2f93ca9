/*
 * Names the notification table and its columns and builds the SQL text that creates and drops it;
 * DatabaseHelper runs that SQL and NotificationDataSource queries the table.
 */
package com.evnoza.common.database;

import android.provider.BaseColumns;

/**
 * Defines the notification table contents
 */
public class NotificationEntry implements BaseColumns {

    public static final String TABLE_NAME = "notification";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_MESSAGE_1 = "message_1";
    public static final String COLUMN_NAME_PROMO_CODE = "promo_code";
    public static final String COLUMN_NAME_IMAGE = "image";
    public static final String COLUMN_NAME_TIMESTAMP = "time_stamp";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _ID, inherited from BaseColumns, is declared INTEGER PRIMARY KEY, which makes it an alias of
     * SQLite's rowid, so inserts that leave it out get the next id automatically. The other seven
     * columns are nullable TEXT, and the last one has no comma before the closing parenthesis.
     */
    public static final String SQL_CREATE_NOTIFICATION =
            "CREATE TABLE " + NotificationEntry.TABLE_NAME + " (" +
                    NotificationEntry._ID + " INTEGER PRIMARY KEY," +
                    NotificationEntry.COLUMN_NAME_ACTION + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_MESSAGE + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_MESSAGE_1 + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_PROMO_CODE + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP +
                    NotificationEntry.COLUMN_NAME_TIMESTAMP + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets an upgrade run even when the table is absent.
     */
    public static final String SQL_DELETE_NOTIFICATION =
            "DROP TABLE IF EXISTS " + NotificationEntry.TABLE_NAME;

}
