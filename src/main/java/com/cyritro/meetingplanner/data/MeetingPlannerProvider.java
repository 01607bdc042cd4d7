/*
 * Serves the meetings table through content URIs. The matcher sorts each URI into the whole table
 * or one row by id, and each operation accepts only the forms it supports, throwing
 * UnsupportedOperationException for any other. Writes go through the helper's writable database
 * and, when they change something, notify observers of the URI they were given. query registers
 * its cursor for that same URI, so open cursors are told to reload after inserts, updates and
 * deletes.
 */
package com.cyritro.meetingplanner.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Handles interactions between Meeting objects and database.
 */
public class MeetingPlannerProvider extends ContentProvider {

    /**
     * Built from the codes below during class initialization. Those codes are compile-time
     * constants, so their values are already set even though they are declared after this field.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    private static final int ALL_MEETINGS = 100;
    private static final int SINGLE_MEETING = 101;
    private MeetingDatabaseHelper helper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(MeetingContract.CONTENT_AUTHORITY, "meeting", ALL_MEETINGS);
        // # matches a numeric segment, so meeting/42 maps to SINGLE_MEETING while meeting alone
        // maps to ALL_MEETINGS.
        matcher.addURI(MeetingContract.CONTENT_AUTHORITY, "meeting/#", SINGLE_MEETING);

        return matcher;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case ALL_MEETINGS:
                int count = 0;
                // All rows go in one transaction. SQLiteDatabase.insert returns -1 instead of
                // throwing for a failed row, so such rows are skipped and not counted while the
                // rest are still committed.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(MeetingDatabaseHelper.MEETINGS_TABLE, null, value);
                        if (_id != -1)
                            count++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Observers are notified even when no row was inserted.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            default:
                // Other URIs fall through to the base implementation, which calls insert once per
                // value and so throws for a single-row URI.
                return super.bulkInsert(uri, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        final int rowsEffected;
        switch (match) {
            case ALL_MEETINGS:
                rowsEffected = db.delete(MeetingDatabaseHelper.MEETINGS_TABLE, selection, selectionArgs);
                break;
            case SINGLE_MEETING:
                // The where clause is built from the id in the URI, so the caller's selection is
                // ignored for a single row.
                long _id = ContentUris.parseId(uri);
                String meetingId = "_id = '" + _id + "'";
                rowsEffected = db.delete(MeetingDatabaseHelper.MEETINGS_TABLE, meetingId, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // A null selection deletes the whole table, and that case notifies even if nothing was
        // removed. Any other delete notifies only when rows were actually deleted.
        if (selection == null || rowsEffected != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsEffected;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case ALL_MEETINGS:
                // The table URI gets the directory type and a single row gets the item type.
                return "vnd.android.cursor.dir/com.cyritro.meetingplanner.app/meeting";
            case SINGLE_MEETING:
                return "vnd.android.cursor.item/com.cyritro.meetingplanner.app/meeting";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        Uri returnUri;

        switch (URI_MATCHER.match(uri)) {
            case ALL_MEETINGS:
                final long _id = db.insert(MeetingDatabaseHelper.MEETINGS_TABLE, null, values);
                // insert reports failure as -1, and any id that is not positive is treated as a
                // failure.
                if (_id <= 0)
                    throw new SQLException("Failed to insert row into " + uri);

                // Returns the new row's URI, so id 7 gives .../meeting/7.
                returnUri = MeetingContract.MeetingEntry.buildUriForId(_id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The database file is opened on the first call to
        // getReadableDatabase or getWritableDatabase.
        helper = new MeetingDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder
    ) {
        Cursor retCursor;
        switch (URI_MATCHER.match(uri)) {
            case ALL_MEETINGS:
                retCursor = helper.getReadableDatabase().query(
                        MeetingDatabaseHelper.MEETINGS_TABLE,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SINGLE_MEETING:
                long _id = ContentUris.parseId(uri);
                // As in delete, the id from the URI replaces any selection, and selectionArgs are
                // not passed on.
                String meetingId = "_id = '" + _id + "'";
                retCursor = helper.getReadableDatabase().query(
                        MeetingDatabaseHelper.MEETINGS_TABLE,
                        projection,
                        meetingId,
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Ties the cursor to the requested URI, so a notifyChange on that URI tells the cursor's
        // observers to reload.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return retCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        int returnValue;

        switch (URI_MATCHER.match(uri)) {
            // Updates go only through the table URI, with selection choosing the rows. A
            // single-row URI throws.
            case ALL_MEETINGS:
                returnValue = db.update(MeetingDatabaseHelper.MEETINGS_TABLE, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are notified only when at least one row changed.
        if (returnValue != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return returnValue;
    }
}
