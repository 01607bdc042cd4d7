/*
 * Fixes the authority, paths and column names shared by the meeting provider, the database helper
 * and Meeting, so a name changed here changes what all of them read and write.
 */
package com.cyritro.meetingplanner.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names for MeetingPlannerProvider's Uris, tables, and columns.
 */
public class MeetingContract {

    static final String CONTENT_AUTHORITY = "com.cyritro.meetingplanner.app";
    public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class MeetingEntry implements BaseColumns {

        public static final String TABLE_NAME = "meetings";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_PLACES = "places";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_RATING = "rating";
        public static final Uri CONTENT_URI = MeetingContract.CONTENT_URI.buildUpon()
                .appendPath("meeting").build();
        /**
         * _ID is qualified with the table name, and the other entries are bare column names.
         */
        public static final String[] PROJECTION = {
                TABLE_NAME + "." + _ID,
                MeetingEntry.COLUMN_CREATED,
                MeetingEntry.COLUMN_DURATION,
                MeetingEntry.COLUMN_NOTE,
                MeetingEntry.COLUMN_PLACES,
                MeetingEntry.COLUMN_TIME,
                MeetingEntry.COLUMN_TITLE,
                MeetingEntry.COLUMN_RATING
        };

        /**
         * Appends the row id, so 42 gives .../meeting/42. That is the single-row form the provider
         * matches with meeting/#.
         */
        public static Uri buildUriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
