/*
 * Robolectric tests for TimeAndDateSelectorActivity, opened with Tokyo and London as the meeting
 * form opens it. Each city gets a row of hour cells, an overlay marks the chosen range, handles
 * change the range in quarter-hour steps, and a month calendar moves it to another day; Done or
 * cancel keeps or drops the result. open first stores the start time and slot count on the
 * application, then starts the activity and gives its window focus. Done writes start and length
 * back to those same application fields, which is how the form sees them. Expected clock labels
 * are rebuilt with java.time in each city's zone.
 */
package com.cyritro.meetingplanner.activities;

import static com.cyritro.meetingplanner.activities.MainActivityTest.placeId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.display.HourColors;
import com.cyritro.meetingplanner.display.ScreenHelper;
import com.cyritro.meetingplanner.fragments.CreateMeetingFragment;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.QueryParams;
import com.cyritro.meetingplanner.views.ObservableScrollView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeAndDateSelectorActivityTest {

    /**
     * One quarter hour in seconds; range lengths are counted in these slots.
     */
    private static final long QUARTER = 900;
    /**
     * Row 0 is Tokyo and row 1 is London, the order intentLikeTheForm puts them in.
     */
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo"), LONDON = ZoneId.of("Europe/London");

    private MeetingPlannerApplication app;
    /**
     * Both fields are replaced on every open, so the helpers always act on the activity opened
     * last.
     */
    private ActivityController<TimeAndDateSelectorActivity> controller;
    private TimeAndDateSelectorActivity activity;

    @Before
    public void setUp() {
        app = (MeetingPlannerApplication) RuntimeEnvironment.getApplication();
        // The city rows load in an AsyncTask; run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void opensWithOneRowPerCityInLocalHoursAndRangeIn12Or24HourForm() {
        // Two whole hours ahead, so no part of the range is past and Done does not ask.
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 6);
        assertEquals(2, rows().getChildCount());
        assertEquals("Tokyo", text(row(0), R.id.city_name));
        assertEquals("London", text(row(1), R.id.city_name));
        // Cell 48 is the start hour: the rows begin two days earlier.
        assertEquals(clock(start, TOKYO, "h\na"), text(cell(0, 48), R.id.hour));
        assertEquals(clock(start, LONDON, "h\na"), text(cell(1, 48), R.id.hour));
        // The range label runs from start to start + 6 × 900 s, shown in each row's own zone.
        assertEquals(clock(start, TOKYO, "h:mm a") + " - " + clock(start + 6 * QUARTER, TOKYO, "h:mm a"),
                text(row(0), R.id.selected_time));
        assertEquals(clock(start, LONDON, "h:mm a") + " - " + clock(start + 6 * QUARTER, LONDON, "h:mm a"),
                text(row(1), R.id.selected_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlaycontainer).getVisibility());

        // After the preference is set and the activity reopened, both the cell and the range
        // labels switch to "H:mm".
        AppPreferences.setBooleanPref(app, "use_24_hour_clock", true);
        open(intentLikeTheForm(start), start, 6);
        assertEquals(clock(start, TOKYO, "H:mm"), text(cell(0, 48), R.id.hour));
        assertEquals(clock(start, LONDON, "H:mm") + " - " + clock(start + 6 * QUARTER, LONDON, "H:mm"),
                text(row(1), R.id.selected_time));
    }

    @Test
    public void scrollingOneRowScrollsTheOthers() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        // Placing the overlay on the start scrolls the first row, and the second follows.
        int placed = scroller(0).getScrollX();
        assertTrue(placed > 0);
        assertEquals(placed, scroller(1).getScrollX());

        ObservableScrollView second = scroller(1);
        // The finger goes down at x 200 on the second row and moves left to 60, which scrolls its
        // content forward; the up comes a second after the last move.
        long t = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 60, 10, 0));
        idle();
        // The dragged row ends further on than where placing the overlay left it, and the first
        // row matches it exactly.
        assertTrue(second.getScrollX() > placed);
        assertEquals(second.getScrollX(), scroller(0).getScrollX());
    }

    @Test
    public void draggingAHandleChangesTheRangeByQuarterHours() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        // The overlay spans the four slots of the range, so a quarter of its width is one slot in
        // pixels.
        int slot = activity.findViewById(R.id.overlay).getLayoutParams().width / 4;
        View right = activity.findViewById(R.id.right_button), left = activity.findViewById(R.id.left_button);

        // The right handle moves the end only, one quarter hour per slot width.
        move(right, 200);
        // The first move alone already puts the end one quarter later: five quarters in all.
        assertRange(start, start + 5 * QUARTER);
        // These moves come with no down event. Measured from x 200, half a slot changes nothing,
        // one pixel past a slot adds a quarter, and 2 px left of 200 drops back to five quarters,
        // not four.
        move(right, 200 + slot / 2);
        assertRange(start, start + 5 * QUARTER);
        move(right, 201 + slot);
        assertRange(start, start + 6 * QUARTER);
        move(right, 200 - 2);
        assertRange(start, start + 5 * QUARTER);

        // The left handle moves the start and keeps the end.
        move(left, 200);
        // The left handle's first move brings the start forward a quarter; just over a slot to the
        // left of 200 brings it back.
        assertRange(start + QUARTER, start + 5 * QUARTER);
        move(left, 199 - slot);
        assertRange(start, start + 5 * QUARTER);
    }

    @Test
    public void aNewTouchOnAHandleStepsFromWhereItLands() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        int slot = activity.findViewById(R.id.overlay).getLayoutParams().width / 4;
        View left = activity.findViewById(R.id.left_button);
        long t = SystemClock.uptimeMillis();
        // A down at 400 sets the reference point. A 5 px move then changes nothing, and moving
        // just over a slot left of 400 puts the start a quarter earlier while the end stays.
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
        move(left, 405);
        assertRange(start, start + 4 * QUARTER);
        move(left, 399 - slot);
        assertRange(start - QUARTER, start + 4 * QUARTER);
    }

    @Test
    public void theRowsEndOnTheHourAfterTheirLastDayWithItsLabelAndLocalHour() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        // Two days before the start to three after, three more days, and the closing hour.
        int last = 8 * 24;
        // last = 192 is the closing cell. Its time is 192 - 48 = 144 hours after the start hour,
        // since cell 48 is the start.
        long time = start + (last - 48) * 3600L;
        ZoneId[] zones = {TOKYO, LONDON};
        for (int r = 0; r < 2; r++) {
            ViewGroup hours = (ViewGroup) ((ViewGroup) row(r).findViewById(R.id.hourContainer)).getChildAt(0);
            // 193 cells, indexed 0 through 192.
            assertEquals(last + 1, hours.getChildCount());
            assertEquals(clock(time, zones[r], "h\na"), text(cell(r, last), R.id.hour));
            // Each cell's tag is its hour of day in the row's zone.
            assertEquals(Instant.ofEpochSecond(time).atZone(zones[r]).getHour(), cell(r, last).getTag());
        }
    }

    @Test
    public void pickingADateMovesTheRangeAndRecoloursPastHours() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        // Resource colours for current and past hours, each in day, work and night bands.
        List<Integer> now = colours(R.color.hour_day, R.color.hour_work, R.color.hour_night);
        List<Integer> past = colours(R.color.hour_past_day, R.color.hour_past_work, R.color.hour_past_night);
        for (int r = 0; r < 2; r++) {
            // Cell 20 is 28 hours before the start hour, so well past; cell 50 is two hours after
            // it, four hours from now.
            assertTrue(past.contains(colour(cell(r, 20))));
            assertTrue(now.contains(colour(cell(r, 50))));
        }

        LocalDate picked = pickDay(true);
        LocalDate shown = Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate();
        // The picked day falls before the first of the month that holds the start.
        assertTrue(picked.isBefore(shown.withDayOfMonth(1)));
        // The hours around the start now lie in the picked (past) month, and so do the row dates.
        for (int r = 0; r < 2; r++) {
            assertTrue(past.contains(colour(cell(r, 50))));
            int midnight = 0;
            // Walks to the first cell tagged 0, the row's first local midnight.
            while ((Integer) cell(r, midnight).getTag() != 0) {
                midnight++;
            }
            // That midnight's time: the start moved to the picked day, back 48 hours to the row's
            // first cell, then forward one hour per cell.
            long firstDay = onDay(picked, start) - 48 * 3600L + midnight * 3600L;
            ViewGroup dates = (ViewGroup) ((ViewGroup) row(r).findViewById(R.id.dateContainer)).getChildAt(0);
            // The second date label must show that midnight, formatted with the row's tag.
            assertEquals(DateUtils.formatFullDate(firstDay, (Integer) row(r).getTag()), text(dates.getChildAt(1), R.id.date));
        }

        // Done keeps the time of day on the picked date; it is past, so it asks first.
        activity.findViewById(R.id.toolbar_done).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the past start.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The saved start is the picked day at the original start's time of day.
        assertEquals(onDay(picked, start), app.getStartTime());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDayPickedAfterADragKeepsTheDraggedTimeOfDayAndLength() {
        long start = hourFromNow(2);
        open(intentLikeTheForm(start), start, 4);
        int slot = activity.findViewById(R.id.overlay).getLayoutParams().width / 4;
        // On the right handle the first move adds a quarter and just over a slot adds another; the
        // left move then drops the first quarter. That leaves five quarters from start + 900 s.
        move(activity.findViewById(R.id.right_button), 200);
        move(activity.findViewById(R.id.right_button), 201 + slot);
        move(activity.findViewById(R.id.left_button), 200);
        assertRange(start + QUARTER, start + 6 * QUARTER);

        LocalDate picked = pickDay(false);
        // The picked day is a month ahead, so Done saves at once with no dialog.
        activity.findViewById(R.id.toolbar_done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Both the dragged time of day and the dragged length of five slots survive the date
        // change.
        assertEquals(onDay(picked, start + QUARTER), app.getStartTime());
        assertEquals(5, app.getDurationSlots());
    }

    @Test
    public void aStartOnAQuarterHourStaysWhenTheRangeIsLengthened() {
        // The form passes a quarter-hour start after an earlier Done.
        long start = hourFromNow(2) + QUARTER;
        open(intentLikeTheForm(start), start, 4);
        move(activity.findViewById(R.id.right_button), 200);
        // Lengthening from the right keeps the start on its quarter hour; it is not moved to the
        // whole hour.
        assertRange(start, start + 5 * QUARTER);
        activity.findViewById(R.id.toolbar_done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(start, app.getStartTime());
        assertEquals(5, app.getDurationSlots());
    }

    @Test
    public void focusBeforeTheRowsLoadDoesNotCrashAndTheOverlayThenSitsOverTheStart() {
        List<Runnable> loads = new ArrayList<>();
        // Holds the background tasks instead of running them, so the rows are still missing when
        // the window gains focus.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        long start = hourFromNow(2);
        app.setStartTime(start);
        app.setDurationSlots(4);
        controller = Robolectric.buildActivity(TimeAndDateSelectorActivity.class, intentLikeTheForm(start)).setup();
        activity = controller.get();
        controller.windowFocusChanged(true);
        idle();
        assertEquals(0, rows().getChildCount());

        // Runs the held row load. The overlay must then sit over the start with no further focus
        // change.
        loads.get(0).run();
        idle();
        assertEquals(2, rows().getChildCount());
        assertOverlayOver(4);
    }

    @Test
    public void doneSavesStartAndLengthSoTheFormShowsThem() {
        // Static form state is set before MainActivity opens: not in edit mode, no meeting being
        // edited, restore on.
        CreateMeetingFragment.setEditMode(false);
        CreateMeetingFragment.setEditingMeeting(null);
        CreateMeetingFragment.setRestoreEnabled(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        LinkedHashMap<Integer, String> places = new LinkedHashMap<>();
        places.put(placeId("Tokyo"), "Tokyo");
        places.put(placeId("London"), "London");
        // The cities are set on the application after MainActivity is up; pausing and resuming it
        // makes the form show them.
        app.setLocations(places);
        main.pause().resume();
        idle();

        // Tapping a city on the form opens the selector with the form's start.
        LinearLayout cities = main.get().findViewById(R.id.form_cities_container);
        // Child 1 is the London row.
        cities.getChildAt(1).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TimeAndDateSelectorActivity.class.getName(), opened.getComponent().getClassName());
        long start = opened.getLongExtra("startTime", 0);
        // Opens the selector with the intent the form started and the slot count the form left on
        // the application.
        open(opened, start, app.getDurationSlots());
        assertEquals(2, rows().getChildCount());

        move(activity.findViewById(R.id.right_button), 200);
        long end = start + 5 * QUARTER;
        assertRange(start, end);
        activity.findViewById(R.id.toolbar_done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(start, app.getStartTime());
        assertEquals(5, app.getDurationSlots());

        // Resuming makes the form re-read the saved start and length. London's row then shows the
        // 75-minute range (5 × 900 s).
        main.pause().resume();
        idle();
        assertEquals(clock(start, LONDON, "h:mm a") + " - " + clock(end, LONDON, "h:mm a"),
                text(cities.getChildAt(1), R.id.time_text));
    }

    @Test
    public void startMoreThanAnHourPastAsksFirstAndCancelKeepsTheScreen() {
        // Half an hour ago saves without asking.
        long recent = System.currentTimeMillis() / 1000 - 1800;
        open(intentLikeTheForm(recent), recent, 4);
        activity.findViewById(R.id.toolbar_done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(recent, app.getStartTime());

        // At least three hours before now, since the current hour is truncated first.
        long old = hourFromNow(-3);
        open(intentLikeTheForm(old), old, 4);
        // Lengthened to five slots, so the checks below can show that declining and cancelling
        // save nothing.
        move(activity.findViewById(R.id.right_button), 200);
        activity.findViewById(R.id.toolbar_done).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.activity_timeanddateselector_alert_dialog_message),
                shadowOf(ask).getMessage().toString());
        // The negative button declines: the dialog closes, the activity stays, and the
        // application's slots remain 4.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(4, app.getDurationSlots());
        // The window gets its focus back; the overlay stays over the chosen range.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        idle();
        assertOverlayOver(5);

        // The toolbar's cancel leaves without saving the longer range.
        activity.findViewById(R.id.toolbar_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4, app.getDurationSlots());
    }

    @Test
    public void nightBeatsWorkBeatsDayAndHoursEndedOverAnHourAgoTakeThePastColours() {
        HourColors colours = HourColors.getInstance(app);
        // Expected band for each hour of day: n for night, w for work, d for day.
        int[] hours = {5, 6, 7, 8, 9, 17, 18, 21, 23};
        char[] bands = {'n', 'n', 'd', 'd', 'w', 'w', 'd', 'n', 'n'};
        // ahead is the next whole hour, still to come. longAgo is the whole hour two hours back,
        // which ended over an hour ago.
        long ahead = hourFromNow(1), longAgo = hourFromNow(-2);
        for (int i = 0; i < hours.length; i++) {
            // getColorForTime returns drawable ids, so the expected values are drawable ids chosen
            // from the band letter.
            int now = bands[i] == 'n' ? R.drawable.hour_night : bands[i] == 'w' ? R.drawable.hour_work : R.drawable.hour_day;
            int past = bands[i] == 'n' ? R.drawable.hour_past_night
                    : bands[i] == 'w' ? R.drawable.hour_past_work : R.drawable.hour_past_day;
            assertEquals("hour " + hours[i], now, colours.getColorForTime(hours[i], ahead));
            assertEquals("hour " + hours[i], past, colours.getColorForTime(hours[i], longAgo));
        }
    }

    // --- helpers ---

    /** The extras CreateMeetingFragment puts on the intent, for Tokyo and London. */
    private Intent intentLikeTheForm(long start) {
        // LinkedHashMap keeps Tokyo before London in the query string, which fixes the row order.
        LinkedHashMap<Integer, String> places = new LinkedHashMap<>();
        places.put(placeId("Tokyo"), "Tokyo");
        places.put(placeId("London"), "London");
        Bundle bundle = new Bundle();
        bundle.putString("selectedCities", QueryParams.toQueryString(places));
        bundle.putLong("startTime", start);
        bundle.putBoolean("isInEditMode", false);
        return new Intent(app, TimeAndDateSelectorActivity.class).putExtras(bundle);
    }

    /** The form stores start and length in the application before it starts the selector. */
    private void open(Intent intent, long start, int slots) {
        app.setStartTime(start);
        app.setDurationSlots(slots);
        // setup comes first, then an idle so posted work and the row build finish. Focus is given
        // after that, so the overlay is placed over rows that already exist, and the second idle
        // runs whatever focus posts.
        controller = Robolectric.buildActivity(TimeAndDateSelectorActivity.class, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        activity = controller.get();
    }

    /** A whole hour of the device's zone, as the rows start on one. */
    private static long hourFromNow(int hours) {
        // For example, at 10:40 local time, hourFromNow(2) is 12:00 today and hourFromNow(-3) is
        // 07:00.
        return ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(hours).toEpochSecond();
    }

    private static String clock(long seconds, ZoneId zone, String pattern) {
        // Locale.US fixes the AM/PM text whatever the device locale is.
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(seconds).atZone(zone));
    }

    private void assertRange(long from, long to) {
        // Both rows show the same range of instants, each in its own zone, in 12-hour form.
        assertEquals(clock(from, TOKYO, "h:mm a") + " - " + clock(to, TOKYO, "h:mm a"), text(row(0), R.id.selected_time));
        assertEquals(clock(from, LONDON, "h:mm a") + " - " + clock(to, LONDON, "h:mm a"), text(row(1), R.id.selected_time));
    }

    /** The overlay's body is on screen, over the start hour (the rows begin two days before it). */
    private void assertOverlayOver(int slots) {
        // body is the overlay's left edge just past the left handle, in window pixels. Adding the
        // first row's scroll turns it into a content position, which must be 48 hours × 4 slots
        // in: 3840 px when a slot is 20 px.
        int slot = ScreenHelper.getInstance(app).getSubColumnWidth();
        int margin = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.overlaycontainer).getLayoutParams()).leftMargin;
        int body = margin + activity.findViewById(R.id.left_button).getWidth();
        assertTrue("overlay at " + body, body >= 0 && body < activity.getWindow().getDecorView().getWidth());
        assertEquals(48 * 4 * slot, body + scroller(0).getScrollX());
        // The overlay's width is the range length in slots times the slot width.
        assertEquals(slots * slot, activity.findViewById(R.id.overlay).getLayoutParams().width);
    }

    /** Opens the calendar, goes a month back or on, and taps the middle of the fourth day of the third week. */
    private LocalDate pickDay(boolean monthBack) {
        activity.findViewById(R.id.date_picker_button).performClick();
        assertTrue(activity.isDatePickerOpen);
        CompactCalendarView calendar = activity.findViewById(R.id.compactcalendar_view);
        if (monthBack) {
            calendar.scrollLeft();
        } else {
            calendar.scrollRight();
        }
        // Robolectric does not draw views on its own; drawing once into an off-screen bitmap makes
        // the calendar run its drawing pass before it is touched.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Splits the view into a 7 × 7 grid and taps the centre of column index 3, row index 3.
        // For a view 700 px wide that is x 350.
        int w = calendar.getWidth() / 7, h = calendar.getHeight() / 7;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 3 + w / 2, h * 3 + h / 2, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 3 + w / 2, h * 3 + h / 2, 0));
        idle();
        // The tap picks a day and closes the picker.
        assertFalse(activity.isDatePickerOpen);
        // The picked day is read back from the label in the device locale.
        return LocalDate.parse(text(activity.getWindow().getDecorView(), R.id.date_picker_text_view),
                DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.getDefault()));
    }

    /** The time of day of time, in the device's zone, on the given day. */
    private static long onDay(LocalDate day, long time) {
        ZoneId zone = ZoneId.systemDefault();
        // Adds the seconds since time's local midnight to the day's local midnight. For example,
        // 14:15 is 51300 s in, landing at 14:15 on day unless that day changes its clocks before
        // then.
        long midnight = Instant.ofEpochSecond(time).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
        return day.atStartOfDay(zone).toEpochSecond() + time - midnight;
    }

    private void move(View handle, int x) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_MOVE is sent, with no down before it, at height 10; the handle step tests
        // depend on that.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        idle();
    }

    private ViewGroup rows() {
        return activity.findViewById(R.id.main_container);
    }

    private View row(int i) {
        return rows().getChildAt(i);
    }

    private ObservableScrollView scroller(int i) {
        return row(i).findViewById(R.id.horizontal_scroll_container);
    }

    private View cell(int row, int hour) {
        // The hour container's first child holds the cells in order, so index n is n hours after
        // the row's first hour.
        ViewGroup hours = row(row).findViewById(R.id.hourContainer);
        return ((ViewGroup) hours.getChildAt(0)).getChildAt(hour);
    }

    private static int colour(View cell) {
        // Hour cell backgrounds are GradientDrawables, and their plain fill colour is compared.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }

    private List<Integer> colours(int... ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            list.add(app.getResources().getColor(id));
        }
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, including tasks posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
