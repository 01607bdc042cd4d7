/*
 * Robolectric tests of the main screen, a ViewPager whose page 0 is the meeting form and page 1 is
 * the meeting list. Cities reach the form by writing an ordered map into the application and then
 * pausing and resuming the activity. A meeting is saved with the floating button and checked both
 * in the content provider (queried in _id order) and in the list rows. The list fills
 * asynchronously, so list checks go through waitFor, which pumps the main looper and lays the
 * RecyclerView out until a condition holds. The form's static state in CreateMeetingFragment is
 * reset before and after each test.
 */
package com.cyritro.meetingplanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.data.MeetingContract.MeetingEntry;
import com.cyritro.meetingplanner.fragments.CreateMeetingFragment;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.match.PlaceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can pause, resume and recreate the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MeetingPlannerApplication app;

    /** The form keeps its mode in static fields, which outlive one test. */
    @After
    public void resetForm() {
        // Edit mode off, no meeting being edited, and restore on is the new-meeting state. setUp
        // calls this too, so each test starts there whatever ran before.
        CreateMeetingFragment.setEditMode(false);
        CreateMeetingFragment.setEditingMeeting(null);
        CreateMeetingFragment.setRestoreEnabled(true);
    }

    @Before
    public void setUp() {
        resetForm();
        // setup() runs the lifecycle up to resumed; idle() then runs the work that startup posted
        // to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = (MeetingPlannerApplication) activity.getApplication();
        idle();
    }

    @Test
    public void startsOnFormWithTodayAndMenuOpensTheOtherScreens() {
        // placeId searches this loaded place database, so the tests depend on it being available.
        assertNotNull("shipped databases loaded", PlaceSearch.getInstance());
        assertEquals(0, pager().getCurrentItem());
        // The form starts on today's date taken in UTC, shown as a weekday with day number and as
        // a month with year in the default locale.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals(today.format(DateTimeFormatter.ofPattern("EEEE d", Locale.getDefault())),
                text(R.id.form_item_date_day));
        assertEquals(today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())),
                text(R.id.form_item_date_year));
        // The bubble shows while the form has no cities and is gone once cities are added, as
        // checked below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble).getVisibility());

        // Parallel arrays: the menu item at each index must start the activity class at the same
        // index.
        int[] items = {R.id.action_settings, R.id.action_tutorial, R.id.action_support};
        Class<?>[] screens = {SettingsActivity.class, TutorialActivity.class, SupportFormActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void formSavesMeetingWithPickedDateAndCitiesAndListShowsIt() {
        // Without a city the save only warns.
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The whole window's view tree is searched, so the check does not depend on which view
        // shows the warning.
        assertTrue(hasText(activity.getWindow().getDecorView(),
                activity.getString(R.string.fragment_create_meetig_validate_place_count_text)));
        assertEquals(0, meetingCount());

        // Add places opens the city search, whose selection lands in the application.
        activity.findViewById(R.id.form_add_places).performClick();
        // The started Intent is checked but not opened; the test stands in for the search by
        // writing the selection into the application.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(CitySearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("is_default_places", true));
        int tokyo = placeId("Tokyo");
        int berlin = placeId("Berlin");
        int london = placeId("London");
        // A LinkedHashMap keeps insertion order, which the form follows: Tokyo, London, Berlin.
        LinkedHashMap<Integer, String> chosen = new LinkedHashMap<>();
        chosen.put(tokyo, "Tokyo");
        chosen.put(london, "London");
        chosen.put(berlin, "Berlin");
        app.setLocations(chosen);
        // Pause then resume makes the form reread the application's locations.
        controller.pause().resume();
        idle();
        LinearLayout cities = activity.findViewById(R.id.form_cities_container);
        assertEquals(3, cities.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bubble).getVisibility());

        // A long press on a city and yes removes it.
        cities.getChildAt(1).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("London"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, cities.getChildCount());
        assertEquals(2, app.getLocations().size());
        assertEquals("Berlin", ((TextView) cities.getChildAt(1).findViewById(R.id.city_name)).getText().toString());

        // Pick a date ten days ahead.
        LocalDate picked = LocalDate.now(ZoneOffset.UTC).plusDays(10);
        activity.findViewById(R.id.form_date_selector_container).performClick();
        idle();
        // The picker is the dialog of the fragment tagged "datePicker", the same tag the rotation
        // test looks up.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months count from 0, hence one less than java.time's 1-based month
        // value.
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked.format(DateTimeFormatter.ofPattern("EEEE d", Locale.getDefault())),
                text(R.id.form_item_date_day));

        ((EditText) activity.findViewById(R.id.form_meeting_title)).setText("Team sync");
        ((EditText) activity.findViewById(R.id.form_meeting_note)).setText("Quarterly plan");
        // With a title, a note and two cities, the save goes through. The form then clears its
        // fields and the application's locations and switches the pager to the list.
        activity.findViewById(R.id.fab).performClick();
        idle();

        // The form is reset and the list page shows the meeting.
        assertEquals("", text(R.id.form_meeting_title));
        assertEquals("", text(R.id.form_meeting_note));
        assertEquals(0, cities.getChildCount());
        assertEquals(0, app.getLocations().size());
        assertEquals(1, pager().getCurrentItem());

        long start;
        try (Cursor c = query()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Quarterly plan", c.getString(c.getColumnIndex(MeetingEntry.COLUMN_NOTE)));
            // A duration of 4 matches the one-hour span checked below: 4 slots of 900 seconds is
            // 3600 seconds, the slot size SettingsActivityTest also uses.
            assertEquals(4, c.getInt(c.getColumnIndex(MeetingEntry.COLUMN_DURATION)));
            start = c.getLong(c.getColumnIndex(MeetingEntry.COLUMN_TIME));
        }
        // The stored start time, in epoch seconds, falls on the picked date when read in UTC.
        assertEquals(picked, Instant.ofEpochSecond(start).atZone(ZoneOffset.UTC).toLocalDate());

        View row = row(0);
        assertEquals("Team sync", rowText(row, R.id.meeting_title));
        // The cities keep form order without the removed London. The time line uses the first
        // city's zone, from start to start + 3600 seconds.
        assertEquals("Tokyo, Berlin", rowText(row, R.id.meeting_cities));
        ZoneId tokyoZone = ZoneId.of("Asia/Tokyo");
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        String expectedTime = Instant.ofEpochSecond(start).atZone(tokyoZone).format(clock) + " - "
                + Instant.ofEpochSecond(start + 3600).atZone(tokyoZone).format(clock) + " Tokyo time";
        assertEquals(expectedTime, rowText(row, R.id.meeting_time));
        // The date cell takes the month from the system default zone and the day from Tokyo's
        // zone, separated by a newline.
        assertEquals(Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("MMM", Locale.getDefault())) + "\n"
                        + Instant.ofEpochSecond(start).atZone(tokyoZone).getDayOfMonth(),
                rowText(row, R.id.meeting_date));
    }

    @Test
    public void theDatePickerIsBackAfterARotation() {
        // Opening the picker and then recreating the activity stands for a rotation; the fragment
        // manager must bring back the fragment tagged "datePicker".
        activity.findViewById(R.id.form_date_selector_container).performClick();
        idle();
        controller.recreate();
        idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
    }

    @Test
    public void saveInEditModeWithoutAMeetingChangesNothing() {
        LinkedHashMap<Integer, String> chosen = new LinkedHashMap<>();
        chosen.put(placeId("Tokyo"), "Tokyo");
        app.setLocations(chosen);
        controller.pause().resume();
        // Edit mode with no meeting set for editing: the save writes no row.
        CreateMeetingFragment.setEditMode(true);
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(0, meetingCount());
    }

    @Test
    public void listRowExpandsEditsDuplicatesAndDeletes() {
        int tokyo = placeId("Tokyo");
        int berlin = placeId("Berlin");
        LinkedHashMap<Integer, String> chosen = new LinkedHashMap<>();
        chosen.put(berlin, "Berlin");
        chosen.put(tokyo, "Tokyo");
        app.setLocations(chosen);
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.form_meeting_title)).setText("Review");
        activity.findViewById(R.id.fab).performClick();
        idle();
        // onlyId asserts there is exactly one row and returns its _id (column 0), used below to
        // tell an update from an insert.
        long id = onlyId();

        // A tap expands the row.
        View row = row(0);
        assertEquals(View.GONE, row.findViewById(R.id.meeting_child_view).getVisibility());
        // The expansion is not in place right after the click. The row is looked up again on each
        // round because the list may bind a different view for position 0.
        row.performClick();
        row = waitFor(() -> row(0).findViewById(R.id.meeting_child_view).getVisibility() == View.VISIBLE
                ? row(0) : null);

        // Edit reopens it in the form; saving updates the same row.
        row.findViewById(R.id.meeting_edit).performClick();
        idle();
        assertEquals(0, pager().getCurrentItem());
        assertEquals("Review", text(R.id.form_meeting_title));
        LinearLayout cities = activity.findViewById(R.id.form_cities_container);
        assertEquals(2, cities.getChildCount());
        ((EditText) activity.findViewById(R.id.form_meeting_title)).setText("Review 2");
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(1, pager().getCurrentItem());
        // The same single _id shows that saving in edit mode updated the row instead of inserting
        // a new one.
        assertEquals(id, onlyId());
        // true only serves as a non-null value that ends the wait.
        waitFor(() -> "Review 2".equals(rowText(row(0), R.id.meeting_title)) ? true : null);

        // The row stays expanded; duplicate adds a copy timed now and opens it in the form.
        row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.meeting_child_view).getVisibility());
        row.findViewById(R.id.meeting_duplicate).performClick();
        idle();
        // Epoch seconds, the unit of the time column. The check lets the copy's time be up to 3599
        // seconds before now but never after it.
        long now = System.currentTimeMillis() / 1000;
        try (Cursor c = query()) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            // Sorted by _id, the last row is the newest insert, and its _id must differ from the
            // original's.
            assertTrue(c.getLong(0) != id);
            long time = c.getLong(c.getColumnIndex(MeetingEntry.COLUMN_TIME));
            assertTrue(time <= now && now - time < 3600);
            assertEquals("Review 2", c.getString(c.getColumnIndex(MeetingEntry.COLUMN_TITLE)));
        }
        assertEquals(0, pager().getCurrentItem());
        assertEquals("Review 2", text(R.id.form_meeting_title));

        // Delete asks first, then removes the row.
        pager().setCurrentItem(1);
        waitFor(() -> list().getChildCount() == 2 ? true : null);
        View first = row(0);
        first.findViewById(R.id.meeting_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.fragment_my_meetings_alert_dialog_message),
                shadowOf(ask).getMessage().toString());
        // The count is still 2 while the dialog is open: nothing is deleted before the user
        // confirms.
        assertEquals(2, meetingCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, meetingCount());
        waitFor(() -> list().getChildCount() == 1 ? true : null);
    }

    /**
     * Runs every task now queued on the main looper; tests call it after each action that posts
     * work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the check gives a value; the list loads off the main thread. */
    private <T> T waitFor(Callable<T> check) {
        try {
            // Each round pumps the looper, lays the list out at 480x1600 so rows exist, and then
            // calls the check; null means not yet. After 3000 rounds with 10 ms sleeps the wait
            // gives up, after at least 30 seconds.
            for (int i = 0; i < 3000; i++) {
                idle();
                RecyclerView rv = list();
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 1600);
                T value = check.call();
                if (value != null) {
                    return value;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Errors from the check and an interrupted sleep both end the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view_meeting_list);
    }

    private View row(int index) {
        // Waits until the list has more than index children, so callers never get null or an
        // out-of-range child.
        return waitFor(() -> list().getChildCount() > index ? list().getChildAt(index) : null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Cursor query() {
        // Every column, ordered by _id, so the first row is the oldest meeting and the last row
        // the newest.
        return activity.getContentResolver().query(MeetingEntry.CONTENT_URI, null, null, null, "_id");
    }

    private int meetingCount() {
        try (Cursor c = query()) {
            return c.getCount();
        }
    }

    private long onlyId() {
        try (Cursor c = query()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Package-private, so other tests in this package can use it. found is read right after search
     * returns, so this relies on the callback having already delivered its results. Only an exact
     * name match counts: a query of "Berlin" can return other places whose names merely contain
     * it.
     */
    static int placeId(String name) {
        final List<PlaceItem> found = new ArrayList<>();
        try {
            PlaceSearch.getInstance().search(found::addAll, null, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (PlaceItem item : found) {
            if (item.getName().equals(name)) {
                return item.getId();
            }
        }
        throw new AssertionError("no place " + name);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first walk that needs the view's full text to equal the given text; the first
        // match ends the walk.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
