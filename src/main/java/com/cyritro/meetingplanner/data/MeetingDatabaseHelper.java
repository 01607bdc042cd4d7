/*
 * Creates and opens the SQLite file behind the meeting provider and builds the meetings table,
 * with a default value for every column except the id.
 */
package com.cyritro.meetingplanner.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyritro.meetingplanner.data.MeetingContract.MeetingEntry;

public class MeetingDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Same value as MeetingEntry.TABLE_NAME. The provider uses this constant in its queries.
     */
    public static final String MEETINGS_TABLE = "meetings";
    private static final String DATABASE_NAME = "meetingplanner.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
     * to call onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public MeetingDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The drop and the create run in one transaction, so a failure in either leaves
            // neither applied. endTransaction in the finally block rolls back unless
            // setTransactionSuccessful was reached.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + MEETINGS_TABLE);
            final String SQL_CREATE_MEETINGS_TABLE =
                    "CREATE TABLE " + MEETINGS_TABLE + " ("
                            + MeetingEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + MeetingEntry.COLUMN_CREATED + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                            + MeetingEntry.COLUMN_DURATION + " INTEGER DEFAULT 0,"
                            + MeetingEntry.COLUMN_NOTE + " TEXT DEFAULT '',"
                            + MeetingEntry.COLUMN_PLACES + " TEXT DEFAULT '',"
                            + MeetingEntry.COLUMN_TIME + " INTEGER DEFAULT 0,"
                            + MeetingEntry.COLUMN_TITLE + " TEXT DEFAULT '',"
                            + MeetingEntry.COLUMN_RATING + " INTEGER DEFAULT 0" + ");";
            db.execSQL(SQL_CREATE_MEETINGS_TABLE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
