/*
 * Lets the user pick a meeting start time and length on a multi-day grid of hour cells. The grid
 * has one horizontally scrolling row per city, and a draggable overlay marks the selection.
 * onCreate reads the start time and slot count from the application object and sets a window from
 * two days before to three days after that start. loadCityData then fetches each row's texts and
 * colors off the main thread, after which populateCityRows inflates the rows and places the
 * overlay once layout is done. Scrolling one row scrolls all others, and handle drags or
 * double-taps make updateSelectedRange turn overlay pixels into selectedStartTime and
 * durationSlots. Done writes these back to the application object, warning first when the start
 * lies more than an hour in the past.
 */
package com.cyritro.meetingplanner.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.display.HourColors;
import com.cyritro.meetingplanner.display.ScreenHelper;
import com.cyritro.meetingplanner.display.TimelineBuilder;
import com.cyritro.meetingplanner.events.ScrollListener;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.AppLogger;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.RoundingUtils;
import com.cyritro.meetingplanner.views.ObservableScrollView;
import com.cyritro.meetingplanner.views.TimeSelectorOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeAndDateSelectorActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, ScrollListener {
    /**
     * Times here are epoch seconds, as the code multiplies them by 1000 for Date and Calendar;
     * displayStartTime and displayEndTime only feed the labels shown before the first selection
     * change.
     */
    private long baseTime, dateOffset, displayStartTime, displayEndTime;
    private RelativeLayout overlayContainer;
    private TimeSelectorOverlay timeSelectorOverlay;
    /**
     * slotWidth is the pixel width of one quarter-hour slot, leftHandleX and rightHandleX are the
     * raw x where each handle last stepped, and overlayWidth tracks the overlay body's pixel width
     * apart from its layout params.
     */
    private int slotWidth, leftHandleX, rightHandleX, overlayWidth, cellWidth;
    private int durationSlots;
    /**
     * isOverlayBeingMoved is set on a double-tap move and cleared by moveOverlayTo; canSyncScroll
     * stops the scroll sync from reacting to the scrolls it causes itself.
     */
    private boolean isOverlayBeingMoved, canSyncScroll;
    private GestureDetector gestureDetector;
    private HourColors cellStyleProvider;
    private ScreenHelper dimensions;
    private TimelineBuilder cityDataSource;

    /**
     * Index 0 is the reference row whose scroll x the overlay math reads, so the list order must
     * match the row order.
     */
    private ArrayList<ObservableScrollView> scrollViews = new ArrayList<>();
    /**
     * Each entry is tagged with its city id, which the label and date-header code read back as an
     * Integer.
     */
    private ArrayList<View> cityRows = new ArrayList<>();

    private CompactCalendarView calendarView;
    private AppBarLayout appBarLayout;
    public boolean isDatePickerOpen;
    private ImageView leftButton;
    private LinearLayout mainContainer;
    /**
     * rangeStart and rangeEnd bound the fetched timeline; selectedStartTime stays 0 until
     * updateSelectedRange runs, and onDonePressed treats 0 as "no selection made".
     */
    private long rangeStart, rangeEnd, selectedStartTime;
    /**
     * Overlay left margin in content coordinates (scroll x plus margin), so onScrollChanged can
     * turn it back into a screen margin for any scroll position.
     */
    private int overlayOffset = 0;
    private String selectedCities;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_and_date_selector);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_dialog_text));
        progressDialog.setIndeterminate(false);

        // The caller supplies the city list and the initial start time that seeds the labels; the
        // grid's window itself comes from the application object.
        Bundle extras = getIntent().getExtras();
        selectedCities = extras.getString("selectedCities");
        long startTime = extras.getLong("startTime");

        baseTime = ((MeetingPlannerApplication) getApplicationContext()).getStartTime();
        durationSlots = ((MeetingPlannerApplication) getApplicationContext()).getDurationSlots();
        // The window spans five days, so baseTime sits two days after rangeStart; onDayClick and
        // positionOverlayAfterLayout both rely on this gap.
        rangeStart = baseTime + DateUtils.daysToSeconds(-2);
        rangeEnd = baseTime + DateUtils.daysToSeconds(3);

        cellStyleProvider = HourColors.getInstance(this);
        dimensions = ScreenHelper.getInstance(this);
        cityDataSource = TimelineBuilder.getInstance(this);
        rightHandleX = 0;
        leftHandleX = 0;
        dateOffset = 0;
        canSyncScroll = true;

        displayStartTime = startTime;
        // The end is durationSlots quarter hours after the start, so 4 slots give an end one hour
        // later.
        displayEndTime = startTime + (durationSlots * DateUtils.QUARTER_HOUR_SECONDS);
        // cellWidth is the pixel size of one hour cell; updateSelectedRange divides pixels by
        // slotWidth to count QUARTER_HOUR_SECONDS slots.
        cellWidth = dimensions.getColumnWidth();
        slotWidth = dimensions.getSubColumnWidth();

        // initViews must run after the fields above are set, because it starts the load that reads
        // rangeStart, rangeEnd and selectedCities.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden; the date picker text in the toolbar takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        calendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        calendarView.setShouldDrawDaysHeader(true);
        final ImageView datePickerArrow = (ImageView) findViewById(R.id.date_picker_arrow);

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date date) {

                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(date.getTime());

                Calendar baseTimeCal = Calendar.getInstance();
                baseTimeCal.setTimeInMillis(baseTime * 1000);
                // These calls cut baseTime to midnight of its day in the device time zone, so the
                // offset to the picked day is a whole number of days.
                baseTimeCal.set(Calendar.HOUR_OF_DAY, 0);
                baseTimeCal.set(Calendar.MINUTE, 0);
                baseTimeCal.set(Calendar.SECOND, 0);

                // This assumes the picked date is midnight. Picking the next day then gives
                // dateOffset = DAY_SECONDS, and rangeStart, displayStartTime, baseTime and a
                // selectedStartTime that a drag set all shift by that amount.
                long dateDifferenceMS = date.getTime() - baseTimeCal.getTimeInMillis();

                // The offset is in seconds, and the shifts below add it to values that are already
                // in seconds.
                dateOffset = dateDifferenceMS / 1000;
                displayStartTime = dateOffset + displayStartTime;
                if (selectedStartTime != 0) {
                    selectedStartTime = dateOffset + selectedStartTime;
                }
                rangeStart = dateOffset + rangeStart;
                rangeEnd = dateOffset + rangeEnd;
                // This keeps baseTime two days after the new rangeStart, as onCreate set it up, so
                // positionOverlayAfterLayout still finds it.
                baseTime = rangeStart + DateUtils.DAY_SECONDS * 2L;

                // The cell backgrounds and the row date headers follow the new rangeStart; the
                // hour texts stay, as the range moves by whole days.
                refreshCellBackgrounds();
                for (View cityRow : cityRows) {
                    // The first child of dateContainer is the dateLayout that populateCityRows
                    // added.
                    ViewGroup dates = (ViewGroup) ((ViewGroup) cityRow.findViewById(R.id.dateContainer)).getChildAt(0);
                    for (int d = 0; d < dates.getChildCount(); d++) {
                        // Each date header keeps the time of its first hour as its tag.
                        View header = dates.getChildAt(d);
                        // The leading header has no tag, so it is skipped and only the headers
                        // that carry a time are shifted and relabelled.
                        if (header.getTag() instanceof Long) {
                            long time = dateOffset + (Long) header.getTag();
                            header.setTag(time);
                            ((TextView) header.findViewById(R.id.date)).setText(
                                    DateUtils.formatFullDate(time, (Integer) cityRow.getTag()));
                        }
                    }
                }

                // These steps close the picker exactly as the toggle button's close branch does.
                setDatePickerText(DateUtils.DAY_MONTH_YEAR_FORMAT.format(date));
                ViewCompat.animate(datePickerArrow).rotation(0f).start();
                appBarLayout.setExpanded(false, true);
                isDatePickerOpen = false;

                // This also moves the calendar's current date to the picked day.
                setDisplayedDate(date);
            }

            @Override
            public void onMonthScroll(Date date) {
                // Only the header text follows month paging; no timeline value changes until a day
                // is clicked.
                setDatePickerText(DateUtils.DAY_MONTH_YEAR_FORMAT.format(date));
            }
        });

        setDisplayedDate(new Date(baseTime * 1000));

        RelativeLayout datePickerButton = (RelativeLayout) findViewById(R.id.date_picker_button);
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDatePickerOpen drives both the arrow rotation and the app bar expansion, so
                // the two stay in step.
                if (isDatePickerOpen) {
                    ViewCompat.animate(datePickerArrow).rotation(0).start();
                    appBarLayout.setExpanded(false, true);
                    isDatePickerOpen = false;
                } else {
                    ViewCompat.animate(datePickerArrow).rotation(180f).start();
                    appBarLayout.setExpanded(true, true);
                    isDatePickerOpen = true;
                }
            }
        });

        // Both toolbar buttons go to onClick(View), which tells them apart by id.
        toolbar
                .findViewById(R.id.toolbar_done)
                .setOnClickListener(this);

        toolbar
                .findViewById(R.id.toolbar_cancel)
                .setOnClickListener(this);

        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollView);
        leftButton = (ImageView) findViewById(R.id.left_button);
        // Both handles share onTouch, which tells them apart by view id.
        leftButton.setOnTouchListener(this);
        ImageView rightButton = (ImageView) findViewById(R.id.right_button);
        rightButton.setOnTouchListener(this);

        timeSelectorOverlay = (TimeSelectorOverlay) findViewById(R.id.overlay);
        overlayContainer = (RelativeLayout) findViewById(R.id.overlaycontainer);

        // Any rows already in the layout are cleared; the real rows arrive after the background
        // load.
        mainContainer.removeAllViews();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            // GestureDetector reports the down, move and up of the second tap here, so during it
            // the overlay is centered on the finger and snapped by moveOverlayTo.
            public boolean onDoubleTapEvent(MotionEvent event) {
                if (!isOverlayBeingMoved) {
                    isOverlayBeingMoved = true;
                    // Subtracting half the container width centers the overlay on the tap point
                    // instead of starting it there.
                    int shiftCenteredX = (int) event.getRawX() - overlayContainer.getWidth() / 2;
                    moveOverlayTo(shiftCenteredX);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }
        });

        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector consumes, such as those of a double-tap, are kept from the
                // scroll view.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The overlay stays hidden until populateCityRows has built the rows it sits over.
        overlayContainer.setVisibility(View.GONE);

        loadCityData();
    }

    private void positionOverlayAfterLayout() {

        // Posting to the handle defers the work until after layout, when leftButton.getWidth() is
        // no longer 0.
        leftButton.post(new Runnable() {
            @Override
            public void run() {

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(baseTime * 1000);
                long minuteSeconds = c.get(Calendar.MINUTE) * DateUtils.MINUTE_SECONDS;
                long secondsOffset = baseTime - rangeStart + minuteSeconds;
                // Rows start at rangeStart's hour, so the minutes are added back; for a 10:30
                // start the offset is 2 days (192 slots) plus 30 minutes (2 slots), so 194 slots,
                // or x = 3880 px at 20 px.
                int x = (int) (secondsOffset / DateUtils.QUARTER_HOUR_SECONDS) * slotWidth;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        timeSelectorOverlay.getLayoutParams();
                lp.width = slotWidth * durationSlots;
                // updateSelectedRange derives durationSlots from overlayWidth. For example, 8 slots
                // at 20 px gives 160.
                overlayWidth = slotWidth * durationSlots;
                timeSelectorOverlay.setLayoutParams(lp);

                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)
                        overlayContainer.getLayoutParams();
                // The margin is taken back by the handle width so that the body, not the left
                // handle, starts at x, matching the bodyX sum in updateSelectedRange.
                containerParams.leftMargin = x - leftButton.getWidth();
                overlayContainer.setLayoutParams(containerParams);
                overlayContainer.requestLayout();

                overlayOffset = x - leftButton.getWidth();

                // Only the first row is scrolled; onScrollChanged then scrolls the others and sets
                // the margin to overlayOffset minus scroll x, which here is 200 px.
                scrollViews.get(0).post(new Runnable() {
                    @Override
                    public void run() {
                        scrollViews.get(0).scrollTo(overlayOffset - 200, 0);
                    }
                });
            }
        });
    }

    /**
     * Updates hour cell backgrounds. Should be called when date changes.
     */
    private void refreshCellBackgrounds() {

        // Each child is one city row, in the same order as scrollViews.
        int cityRowCount = mainContainer.getChildCount();

        for (int k = 0; k < cityRowCount; k++) {
            try {

                // The path is row, then its second child (the scroll view), then that view's
                // content, then the hour LinearLayout that populateCityRows built.
                LinearLayout hourViews = (LinearLayout) ((ObservableScrollView) ((LinearLayout) mainContainer.getChildAt(k)).getChildAt(1)).getChildAt(0);
                hourViews = (LinearLayout) hourViews.getChildAt(0);
                int cellCount = hourViews.getChildCount();

                for (int j = 0; j < cellCount; j++) {

                    // Cell j is taken to start j hours after rangeStart, so its color follows the
                    // shifted range.
                    long time = rangeStart + (j * DateUtils.HOUR_SECONDS);
                    View cell = hourViews.getChildAt(j);
                    int type;

                    // Tags may be Strings or the Integers set by populateCityRows; a String that
                    // fails to parse falls back to type 0.
                    if (cell.getTag() instanceof String) {
                        try {
                            type = Integer.parseInt((String) cell.getTag());
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            type = 0;
                        }
                    } else {
                        type = (Integer) cell.getTag();
                    }

                    cell.setBackgroundDrawable(
                            getResources().getDrawable(
                                    cellStyleProvider.getColorForTime(type, time)
                            )
                    );
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Rebuild and populate the layout.
     *
     * @param gestureDetector Touch event interpreter
     */
    private void populateCityRows(ArrayList<String[]> cellTexts,
                                  ArrayList<int[]> colorRows,
                                  ArrayList<String> cityNames,
                                  ArrayList<Integer> cityIds,
                                  GestureDetector gestureDetector) {

        mainContainer.removeAllViews();
        scrollViews.clear();
        // i indexes four parallel lists, so cellTexts, colorRows, cityNames and cityIds must share
        // one order and length.
        int i = 0;

        for (String[] cityRow : cellTexts) {

            List<List<Integer>> ranges = groupHours(colorRows.get(i));

            //view that contains both hour layout and date layout for the city
            View mainView = LayoutInflater
                    .from(this)
                    .inflate(R.layout.inflate_city_container, mainContainer, false);
            // The city id tag is read back by updateTimeLabels and by the date header relabelling
            // in onDayClick.
            mainView.setTag(cityIds.get(i));

            cityRows.add(mainView);
            ObservableScrollView scrollView = (ObservableScrollView) mainView.findViewById(R.id.horizontal_scroll_container);
            scrollView.setScrollViewListener(this);
            // Each row gets its own transition name from its index.
            scrollView.setTransitionName("SC" + i);
            scrollView.setTag(i);
            // Every row feeds the same detector, so a double-tap on any row moves the overlay.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            scrollViews.add(scrollView);

            //setup cityName
            ((TextView) mainView.findViewById(R.id.city_name)).setText(cityNames.get(i));

            //populate row
            LinearLayout hourRowContainer = (LinearLayout) mainView.findViewById(R.id.hourContainer);
            LinearLayout dateRowContainer = (LinearLayout) mainView.findViewById(R.id.dateContainer);

            //add hour layout
            LinearLayout hourLayout = new LinearLayout(this);
            hourLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, 10, 0, 10);
            hourLayout.setLayoutParams(linearParams);

            //add date layout
            LinearLayout dateLayout = new LinearLayout(this);
            dateLayout.setOrientation(LinearLayout.HORIZONTAL);
            // isDateSet makes sure each row gets at most one leading, undated header.
            boolean isDateSet = false;

            int[] colorData = colorRows.get(i);
            // k counts cells actually added and indexes colorData; j counts date headers added and
            // indexes the groups from groupHours.
            int k = 0;
            int j = 0;
            for (String block : cityRow) {

                // A null text adds no cell and does not advance k, so colorData is read by
                // added-cell count, not by position in cityRow.
                if (block != null) {
                    long time = rangeStart + (k * DateUtils.HOUR_SECONDS);

                    //add hour box
                    View hourBox = LayoutInflater
                            .from(this)
                            .inflate(R.layout.inflate_hour_layout, hourLayout, false);
                    ((TextView) hourBox.findViewById(R.id.hour)).setText(block);
                    // The color type is kept as the tag so refreshCellBackgrounds can recolor the
                    // cell after a date change.
                    hourBox.setTag(colorData[k]);
                    hourBox.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellWidth));
                    hourBox.setBackgroundDrawable(getResources().getDrawable(cellStyleProvider.getColorForTime(colorData[k], time)));

                    hourLayout.addView(hourBox, k);

                    //add date box
                    if (colorData[k] == 0) {

                        if (!isDateSet) {
                            View outOfRangeDate = LayoutInflater.from(this).inflate(R.layout.inflate_date_layout, dateLayout, false);
                            // The leading header spans the cells of the first group plus one more.
                            int spanCells = ranges.get(j).size() + 1;
                            int width = spanCells * cellWidth;

                            LinearLayout.LayoutParams leadingDateParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            leadingDateParams.setMargins(0, 10, 0, 10);
                            outOfRangeDate.setLayoutParams(leadingDateParams);

                            dateLayout.addView(outOfRangeDate, j);
                            j++;
                            isDateSet = true;
                        }

                        // When a row has more zero cells than groups, ranges.get(j) throws and
                        // that date header is left out while the cells are still added.
                        try {
                            View dateLayoutChild = LayoutInflater.from(this).inflate(R.layout.inflate_date_layout, dateLayout, false);
                            int width = ranges.get(j).size() * cellWidth;

                            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dateParams.setMargins(0, 10, 0, 10);
                            dateLayoutChild.setLayoutParams(dateParams);
                            ((TextView) dateLayoutChild.findViewById(R.id.date)).setText(DateUtils.formatFullDate(time, cityIds.get(i)));
                            // The header keeps its first hour's time so onDayClick can shift and
                            // relabel it.
                            dateLayoutChild.setTag(time);

                            dateLayout.addView(dateLayoutChild, j);
                            j++;
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    k++;
                }
            }
            hourRowContainer.addView(hourLayout);
            dateRowContainer.addView(dateLayout);
            i++;
            mainContainer.addView(mainView);
        }
        // This has an effect only once the left handle has a width; otherwise the labels come from
        // the call below.
        updateSelectedRange(0);
        updateTimeLabels(displayStartTime, displayEndTime);
        overlayContainer.setVisibility(View.VISIBLE);
        // Showing the overlay first lets the posted positioning read laid-out widths.
        positionOverlayAfterLayout();

        if (progressDialog.isShowing()) {
            // The dialog was shown in the task's onPreExecute; it is closed once the rows are
            // built.
            progressDialog.dismiss();
        }
    }

    /**
     * Loads city data in the background and then populates the city rows.
     */
    private void loadCityData() {


        // doInBackground runs off the main thread, and onPostExecute runs on the main thread. The
        // task's fields carry the results between the two.
        new AsyncTask<String, Void, String>() {

            ArrayList<String[]> cellTexts;
            ArrayList<int[]> colorData;
            ArrayList<String> cityNames;
            ArrayList<Integer> cityIds;

            @Override
            protected String doInBackground(String... params) {

                // The fields are read at run time, so the window fetched is whatever rangeStart
                // and rangeEnd hold when the task starts.
                cellTexts = cityDataSource.getTimeStrings(
                        selectedCities,
                        rangeStart,
                        rangeEnd
                );

                colorData = cityDataSource.getColorRows(
                        selectedCities,
                        rangeStart,
                        rangeEnd
                );

                cityNames = cityDataSource.getCityNames(selectedCities);
                cityIds = cityDataSource.getCityIds(selectedCities);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                populateCityRows(
                        cellTexts,
                        colorData,
                        cityNames,
                        cityIds,
                        gestureDetector
                );
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog appears before the background work starts and stays until
                // populateCityRows closes it.
                progressDialog.show();
            }
        }.execute();
    }


    /**
     * On scrolling the overlay position and range labels are updated.
     */
    private void updateSelectedRange(int slotDiff) {

        // Before layout the handle width is 0, and the pixel math would give a wrong start, so the
        // update is skipped.
        if (leftButton.getWidth() > 0) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();
            // bodyX is the content x of the overlay body. For example, scroll 400 + margin 180 +
            // handle 20 = 600 px, which is 30 slots at 20 px.
            int bodyX = scrollViews.get(0).getScrollX() + lp.leftMargin + leftButton.getWidth();

            // This stores the margin in content coordinates for onScrollChanged, with the same sum
            // as bodyX but without the handle.
            overlayOffset = scrollViews.get(0).getScrollX() + lp.leftMargin;
            // Integer division drops part slots, so a body at 610 px with 20 px slots counts as 30
            // slots.
            int quarterOffset = bodyX / slotWidth;
            long startTimeOffset = quarterOffset * DateUtils.QUARTER_HOUR_SECONDS;

            // The rows begin at rangeStart cut to its hour (see TimelineBuilder), so the slots are
            // counted from that hour, not from rangeStart's minutes.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(rangeStart * 1000);
            selectedStartTime = rangeStart - c.get(Calendar.MINUTE) * DateUtils.MINUTE_SECONDS + startTimeOffset;
            // Handle drags pass plus or minus slotWidth and moves pass 0, so 160 px plus 20
            // becomes 180 px, which is 9 slots.
            overlayWidth += slotDiff;
            durationSlots = Math.abs(overlayWidth / slotWidth);

            long endTime = selectedStartTime + (durationSlots * DateUtils.QUARTER_HOUR_SECONDS);
            updateTimeLabels(selectedStartTime, endTime);
        }
    }


    /**
     * Moves the overlay to the given x position, snapped to the slot width.
     */
    private void moveOverlayTo(int rawX) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();
        // The raw x is snapped to a slot boundary, and the handle width is taken off so the body
        // starts on that boundary.
        lp.leftMargin = RoundingUtils.roundToNearest(rawX, slotWidth) - leftButton.getWidth();
        overlayContainer.setLayoutParams(lp);
        overlayContainer.invalidate();
        overlayContainer.requestLayout();
        // The flag is cleared before the selection is recomputed, so the next double-tap event can
        // move again.
        isOverlayBeingMoved = false;

        updateSelectedRange(0);
    }


    /**
     * Update the "07:00 - 10:00" text above the grid in each city row.
     */
    private void updateTimeLabels(long startTime, long endTime) {

        // Each row formats the same instants in its own city's zone, chosen by the row's city id
        // tag.
        for (int i = 0; i < cityRows.size(); i++) {
            String startTimeStr = DateUtils.formatTimeOfDay(
                    startTime,
                    (Integer) cityRows.get(i).getTag(),
                    AppPreferences.isUse24HourClock(this),
                    true,
                    false
            );

            String endTimeStr = DateUtils.formatTimeOfDay(
                    endTime,
                    (Integer) cityRows.get(i).getTag(),
                    AppPreferences.isUse24HourClock(this),
                    true,
                    false
            );

            ((TextView) cityRows.get(i).findViewById(R.id.selected_time))
                    .setText(String.format("%s - %s", startTimeStr, endTimeStr));
        }
    }

    /**
     * Splits the hour cell data into groups, each new group starting at a cell with the value 0,
     * so the date texts above the cells can be sized to span their group.
     *
     * @param colorData Hour cells data
     * @return Populated two-dimensional array of hour cell data
     */
    private List<List<Integer>> groupHours(int[] colorData) {

        // The input row is logged before grouping, and the groups are logged after.
        AppLogger.info(getClass(), "AAA " + Arrays.toString(colorData));
        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> currentGroup = new ArrayList<>();

        // The loop stops before the last element; for [1,1,0,1,1,0,1,1] it returns
        // [[1,1],[0,1,1],[0,1]].
        for (int i = 0; i < colorData.length - 1; i++) {

            // A zero closes the current group as a copy and opens a new group with the zero in it.
            if (colorData[i] == 0) {
                final List<Integer> group = new ArrayList<Integer>();
                group.addAll(currentGroup);
                groups.add(group);
                currentGroup.clear();
                currentGroup.add(colorData[i]);
            } else {
                currentGroup.add(colorData[i]);

                // On the last visited index the open group is stored, so the final date gets a
                // group too.
                if (i == colorData.length - 2) {

                    final List<Integer> group = new ArrayList<Integer>();
                    group.addAll(currentGroup);
                    groups.add(group);
                    currentGroup.clear();
                }
            }
        }

        AppLogger.info(getClass(), "HHH " + groups.toString());
        return groups;
    }

    /**
     * Update the selected date for the calendar picker.
     */
    public void setDisplayedDate(Date date) {
        setDatePickerText(DateUtils.DAY_MONTH_YEAR_FORMAT.format(date));

        // The calendar is updated only once initViews has found it.
        if (calendarView != null) {
            calendarView.setCurrentDate(date);
        }
    }

    /**
     * Change the text in the DatePickerTextView header.
     */
    public void setDatePickerText(String dateText) {
        // The view is looked up on each call, and the text is set only if it exists in the current
        // layout.
        TextView datePickerTextView = (TextView) findViewById(R.id.date_picker_text_view);

        if (datePickerTextView != null) {
            datePickerTextView.setText(dateText);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {

        // scrollTo on the other rows calls this method again; while the flag is false those nested
        // calls return at once.
        if (!canSyncScroll) {
            return;
        }

        canSyncScroll = false;
        for (int i = 0; i < scrollViews.size(); i++) {
            if (scrollView != scrollViews.get(i)) {
                scrollViews.get(i).onOverScrolled(x, y, true, true);
                scrollViews.get(i).scrollTo(x, y);
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();
        // Subtracting the scroll x keeps the overlay fixed to the content, so an offset of 3860 at
        // scroll 3660 gives a 200 px margin.
        lp.leftMargin = overlayOffset - x;
        overlayContainer.setLayoutParams(lp);
        overlayContainer.requestLayout();

        // The header date follows the slot at the left edge, so a scroll of 3840 px at 20 px per
        // slot is slot 192, two days after rangeStart.
        int quarterRangePos = Math.round(x / slotWidth);
        long newSeconds = quarterRangePos * DateUtils.QUARTER_HOUR_SECONDS;
        setDisplayedDate(new Date((rangeStart + newSeconds) * 1000));

        canSyncScroll = true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar_cancel: {
                // Cancel finishes without writing anything to the application object.
                finish();
                break;
            }

            case R.id.toolbar_done: {
                onDonePressed();
                break;
            }
        }
    }

    /**
     * A future update cannot be in the past. If it is we second guess ourselves with an AlertDialog.
     */
    private void onDonePressed() {

        // With no drag or move, the selection falls back to baseTime, the start this screen opened
        // with.
        if (selectedStartTime == 0) {
            selectedStartTime = baseTime;
        }

        // The warning shows only when the start is more than an hour before the current time in
        // seconds.
        if (selectedStartTime + (DateUtils.HOUR_SECONDS) < System.currentTimeMillis() / 1000) {
            showPastTimeWarning();
        } else {
            saveAndFinish();
        }
    }

    private void showPastTimeWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.activity_timeanddateselector_alert_dialog_message);

        builder.setTitle(null);
        builder.setMessage(message);

        // Saving after the warning stores the past time anyway; the negative button only dismisses
        // the dialog and the screen stays open.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAndFinish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The shown dialog's window attributes are copied and then widened to the screen width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * onCreate reads these same application values, so the next time this screen opens it starts
     * from this selection.
     */
    private void saveAndFinish() {
        ((MeetingPlannerApplication) getApplicationContext()).setStartTime(selectedStartTime);
        ((MeetingPlannerApplication) getApplicationContext()).setDurationSlots(durationSlots);
        finish();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The raw screen x is used because the handle itself moves while it is dragged, which
        // would shift a view-relative x.
        int x = (int) event.getRawX();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // A new drag steps from where the finger first touches the handle.
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.left_button) {
                    leftHandleX = x;
                } else {
                    rightHandleX = x;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();
                int slotDiff;

                switch (view.getId()) {

                    case R.id.left_button:

                        // A left drag of more than one slot widens the body by one slot and moves
                        // the container left by one slot, so the right edge stays in place.
                        if (x - leftHandleX < 0) {
                            if (leftHandleX - slotWidth > x) {
                                slotDiff = slotWidth;
                                leftHandleX = x;
                                timeSelectorOverlay.getLayoutParams().width += slotWidth;
                                timeSelectorOverlay.requestLayout();

                                lp.leftMargin -= slotWidth;
                                overlayContainer.setLayoutParams(lp);
                            } else {
                                // This break leaves only the inner switch, so a move under one
                                // slot updates nothing.
                                break;
                            }
                        } else if (leftHandleX + slotWidth < x) {
                            leftHandleX = x;
                            timeSelectorOverlay.getLayoutParams().width -= slotWidth;
                            timeSelectorOverlay.requestLayout();

                            lp.leftMargin += slotWidth;
                            overlayContainer.setLayoutParams(lp);
                            slotDiff = -slotWidth;
                        } else {
                            break;
                        }

                        updateSelectedRange(slotDiff);
                        break;


                    // The right handle changes only the body width, never the margin, so the left
                    // edge and the start time stay fixed.
                    case R.id.right_button:

                        if (x - rightHandleX < 0) {
                            // Each move event steps at most one slot and then resets the anchor,
                            // so a fast jump of several slots still moves only one.
                            if (rightHandleX - slotWidth > x) {
                                rightHandleX = x;
                                timeSelectorOverlay.getLayoutParams().width -= slotWidth;
                                timeSelectorOverlay.requestLayout();
                                slotDiff = -slotWidth;


                            } else {
                                break;
                            }
                        } else if (rightHandleX + slotWidth < x) {
                            rightHandleX = x;
                            timeSelectorOverlay.getLayoutParams().width += slotWidth;
                            timeSelectorOverlay.requestLayout();
                            slotDiff = slotWidth;
                        } else {
                            break;
                        }

                        updateSelectedRange(slotDiff);
                        break;
                }
                break;
        }

        // Returning true on every event, including ACTION_DOWN, keeps the handle receiving the
        // rest of the drag.
        return true;
    }
}
