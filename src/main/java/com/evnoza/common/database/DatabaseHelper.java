package com.evnoza.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class handling on create and on upgrade for creating
 * database tables and recreating them when the version changes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Default database version constant
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Database name constant
     */
    public static final String DATABASE_NAME = "EvnozaCommon.db";

    /**
     * Public constructor for DatabaseHelper
     *@param context context used to open the database
     */
    public DatabaseHelper(Context context) {
        // A null factory means default cursors. onUpgrade and onDowngrade run only when
        // DATABASE_VERSION differs from the version stored on disk.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NotificationEntry.SQL_CREATE_NOTIFICATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before it is recreated, so every stored notification is lost on any
        // version change.
        db.execSQL(NotificationEntry.SQL_DELETE_NOTIFICATION);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also drops and rebuilds the table instead of throwing SQLiteOpenHelper's
        // default exception.
        onUpgrade(db, oldVersion, newVersion);
    }
}
