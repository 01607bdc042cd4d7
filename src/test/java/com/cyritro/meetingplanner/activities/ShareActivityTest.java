/*
 * Robolectric tests that save one meeting through the app's content provider, open ShareActivity
 * on its id, and check the screen and what each of the four share buttons produces: calendar,
 * email, web link and clipboard. saveMeeting writes the row and returns its id. open starts the
 * activity with that id as the "meetingId" extra. click presses a button and returns the intent
 * the activity started, if any. Expected dates and times are rebuilt separately in each city's own
 * zone, so the tests also check that every row uses its city's zone rather than the device's.
 */
package com.cyritro.meetingplanner.activities;

import static com.cyritro.meetingplanner.activities.MainActivityTest.placeId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.data.MeetingContract.MeetingEntry;
import com.cyritro.places.search.PlaceSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A saved meeting opened in ShareActivity as MeetingsAdapter opens it, and its four share actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    // 2026-03-20 23:30 UTC: 21 March in Oslo and Tokyo, still 20 March in New York.
    private static final long START = 1774049400L;
    // Six quarter hours: 90 minutes.
    private static final int DURATION = 6;
    /**
     * Order matters: the rows, the email body's city blocks and the web link's p1, p2 and p3 are
     * all checked in this order.
     */
    private static final String[] CITIES = {"Oslo", "New York", "Tokyo"};

    /**
     * Every helper goes through this application: content resolver, clipboard service and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the places column as id=name pairs joined by '&', with spaces in names turned into
     * '+'. For example, Oslo then New York becomes "<Oslo id>=Oslo&<New York id>=New+York".
     * Returns the id at the end of the URI the provider gives back for the inserted row, which is
     * what open passes on.
     */
    private long saveMeeting(String note, String... cities) {
        StringBuilder places = new StringBuilder();
        for (String city : cities) {
            if (places.length() > 0) places.append('&');
            places.append(placeId(city)).append('=').append(city.replace(' ', '+'));
        }
        ContentValues values = new ContentValues();
        // Creation time is set one day (86400 s) before the meeting time.
        values.put(MeetingEntry.COLUMN_CREATED, START - 86400);
        values.put(MeetingEntry.COLUMN_DURATION, DURATION);
        values.put(MeetingEntry.COLUMN_NOTE, note);
        values.put(MeetingEntry.COLUMN_PLACES, places.toString());
        values.put(MeetingEntry.COLUMN_TIME, START);
        values.put(MeetingEntry.COLUMN_TITLE, "Quarterly review");
        values.put(MeetingEntry.COLUMN_RATING, 0);
        return ContentUris.parseId(app.getContentResolver().insert(MeetingEntry.CONTENT_URI, values));
    }

    /**
     * setup() takes the activity through create, start and resume, so the views are filled from
     * the saved row before any assertion runs.
     */
    private ShareActivity open(long meetingId) {
        Intent intent = new Intent(app, ShareActivity.class);
        intent.putExtra("meetingId", meetingId);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Formats a time given in seconds, in the zone PlaceSearch holds for the city's id. Locale.US
     * keeps day and month names and AM/PM the same whatever the device locale is.
     */
    private static String local(String pattern, long seconds, String city) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(
                PlaceSearch.getInstance().getEntry(placeId(city)).getZoneId()));
        return format.format(new Date(seconds * 1000L));
    }

    private static String localDate(String city) {
        return local("EE, MMM d yyyy", START, city);
    }

    /**
     * Start and end clock times joined by " - ". The end is START + 6 × 900 s = START + 5400 s, 90
     * minutes on.
     */
    private static String localTimes(String city) {
        return local("h:mm a", START, city) + " - " + local("h:mm a", START + DURATION * 900L, city);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity hands back, and consumes, the next intent the activity started, or
     * null when the click started nothing; the missing-meeting test depends on that null.
     */
    private static Intent click(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the first item of the primary clip. With nothing copied there is no clip and this
     * throws, so call it only after a copy.
     */
    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsTitleNoteAndOneRowPerCity() {
        ShareActivity activity = open(saveMeeting("Bring the figures", CITIES));

        View screen = activity.getWindow().getDecorView();
        assertEquals("Quarterly review", text(screen, R.id.meeting_title));
        assertEquals("Bring the figures", text(screen, R.id.meeting_note));
        ViewGroup rows = activity.findViewById(R.id.placeListContainer);
        assertEquals(3, rows.getChildCount());
        // Rows take top, centre and bottom backgrounds by position, and only the last hides its
        // separator; a lone row is checked separately in the one-city test.
        int[] backgrounds = {R.drawable.item_top_bg, R.drawable.item_center_bg, R.drawable.item_bottom_bg};
        int[] separators = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(CITIES[i], text(row, R.id.city_name));
            assertEquals(localDate(CITIES[i]), text(row, R.id.meeting_date));
            assertEquals(localTimes(CITIES[i]), text(row, R.id.meeting_time));
            // The drawable's shadow reports which resource the background was created from.
            assertEquals(backgrounds[i], shadowOf(row.getBackground()).getCreatedFromResId());
            assertEquals(separators[i], row.findViewById(R.id.separator).getVisibility());
        }
        // The local dates differ: the meeting is on the 20th in New York, the 21st elsewhere.
        assertTrue(localDate("New York").contains("Mar 20"));
        assertTrue(localDate("Tokyo").contains("Mar 21"));
    }

    @Test
    public void calendarGetsTitleAndTimesInMilliseconds() {
        ShareActivity activity = open(saveMeeting("Bring the figures", CITIES));

        // The calendar intent carries times in milliseconds, while the meeting row stores seconds.
        Intent intent = click(activity, R.id.meeting_share_calendar);
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Quarterly review", intent.getStringExtra("title"));
        assertEquals(START * 1000L, intent.getLongExtra("beginTime", 0));
        // The end is START plus 90 minutes, matching six quarter-hour slots.
        assertEquals((START + 90 * 60) * 1000L, intent.getLongExtra("endTime", 0));
    }

    @Test
    public void emailWaitsForStoragePermissionThenOffersChooser() {
        ShareActivity activity = open(saveMeeting("Bring the figures", CITIES));

        // Without the permission the click only asks for it.
        assertFalse(Intent.ACTION_CHOOSER.equals(click(activity, R.id.meeting_share_email).getAction()));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // The request holds at least two permissions, with storage at index 1; both are granted
        // below.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);

        // Robolectric does not answer the request by itself, so the test grants the permissions on
        // the application, then calls the callback directly with one grant for each of the two
        // requested.
        shadowOf(app).grantPermissions(asked);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {granted, granted});
        // The granted callback starts the chooser with no further click.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Meeting: Quarterly review", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Bring the figures"));
        for (String city : CITIES) {
            // In the email each city is three lines: its name, its local date and its local time
            // range.
            assertTrue(body, body.contains(city + "\n" + localDate(city) + "\n" + localTimes(city)));
        }
        // The link carries the start in UTC, 23:30 on the 20th, rather than any city's local time,
        // followed by the first city's id as p1.
        assertTrue(body, body.contains("https://www.planner.example/worldclock/meetingdetails.html?year=2026"
                + "&month=3&day=20&hour=23&min=30&sec=00&p1=" + placeId("Oslo")));
        // Once granted, a click sends at once.
        assertEquals(Intent.ACTION_CHOOSER, click(activity, R.id.meeting_share_email).getAction());
    }

    @Test
    public void webOpensLinkWithUtcDateAndCityIds() {
        ShareActivity activity = open(saveMeeting("Bring the figures", CITIES));

        Intent intent = click(activity, R.id.meeting_share_web);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The cities follow as p1, p2 and p3 in saved order, after the UTC date and time.
        assertEquals("https://www.planner.example/worldclock/meetingdetails.html"
                + "?year=2026&month=3&day=20&hour=23&min=30&sec=00"
                + "&p1=" + placeId("Oslo") + "&p2=" + placeId("New York") + "&p3=" + placeId("Tokyo"),
                intent.getDataString());
    }

    @Test
    public void clipboardHoldsTextAndConfirms() {
        ShareActivity activity = open(saveMeeting("Bring the figures", CITIES));

        // The returned intent is ignored; copying only fills the clipboard.
        click(activity, R.id.meeting_share_clipboard);
        String text = clipboardText();
        for (String city : CITIES) {
            // On the clipboard each city is one line, "name : date times", unlike the three lines
            // in the email.
            assertTrue(text, text.contains(city + " : " + localDate(city) + " " + localTimes(city)));
        }
        assertTrue(text, text.contains("Note:\nBring the figures"));
        assertTrue(text, text.contains("View online\nhttps://www.planner.example/worldclock/meetingdetails.html"
                + "?year=2026&month=3&day=20&hour=23&min=30"));
        // The copied text is plain, with no anchor markup around the link.
        assertFalse(text, text.contains("<a"));
        // The confirmation snackbar appears only after the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        TextView confirmation = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Meeting copied to clipboard", confirmation.getText().toString());
    }

    @Test
    public void oneCityWithoutNoteHasSingleRowAndNoNoteSection() {
        ShareActivity activity = open(saveMeeting("", "Tokyo"));

        ViewGroup rows = activity.findViewById(R.id.placeListContainer);
        assertEquals(1, rows.getChildCount());
        // A lone row uses the single-item background and, like a last row, hides its separator.
        assertEquals(R.drawable.item_one_bg, shadowOf(rows.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.separator).getVisibility());

        click(activity, R.id.meeting_share_clipboard);
        String text = clipboardText();
        assertTrue(text, text.contains("Tokyo : " + localDate("Tokyo")));
        // An empty note leaves out the whole "Note:" section, not just its text.
        assertFalse(text, text.contains("Note:"));
    }

    @Test
    public void aMeetingThatIsGoneSharesNothing() {
        // Opens one above the id just inserted, which no saved meeting has here, so the activity
        // finds no row.
        ShareActivity activity = open(saveMeeting("", "Tokyo") + 1);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.placeListContainer)).getChildCount());
        int[] buttons = {R.id.meeting_share_calendar, R.id.meeting_share_email, R.id.meeting_share_web,
                R.id.meeting_share_clipboard};
        for (int id : buttons) {
            // None of the four buttons starts anything when the meeting is missing.
            assertNull(click(activity, id));
        }
    }
}
