/*
 * Builds a meeting from a form and shows, for each chosen city, the meeting's date, time range and
 * hour colour in that city's zone; the floating button inserts a new row, or updates the edited
 * one, through the meetings content provider. The chosen places, the start time (in seconds) and
 * the duration in quarter-hour slots are kept in MeetingPlannerApplication, so they survive trips
 * to the city search and time selector screens. The fields are copied in and out of that shared
 * state, and updateDisplay rebuilds the city rows from it. Static fields set from outside
 * (editMode, editingMeeting, restoreEnabled) decide whether onResume fills the form from an
 * existing meeting.
 */
package com.cyritro.meetingplanner.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.activities.CitySearchActivity;
import com.cyritro.meetingplanner.activities.MainActivity;
import com.cyritro.meetingplanner.activities.TimeAndDateSelectorActivity;
import com.cyritro.meetingplanner.dialogs.DatePickerFragment;
import com.cyritro.meetingplanner.data.Meeting;
import com.cyritro.meetingplanner.data.MeetingContract;
import com.cyritro.meetingplanner.data.MeetingDatabaseHelper;
import com.cyritro.meetingplanner.display.HourColors;
import com.cyritro.meetingplanner.events.DateListener;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.AppLogger;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.QueryParams;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.places.search.PlaceSearch;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Displays Create Meeting form.
 */
public class CreateMeetingFragment extends Fragment implements View.OnClickListener, DateListener {

    /**
     * Obtained in onCreateView and used in updateDisplay to pick the background drawable for each
     * city's time range from the meeting's start hour in that city.
     */
    private HourColors hourColors;

    /**
     * Holds one inflated item_city row per chosen place; updateDisplay and resetForm empty it, and
     * only updateDisplay refills it.
     */
    private LinearLayout citiesContainer;
    /**
     * Prompt to add places; updateDisplay shows it when the application holds no locations and
     * hides it otherwise.
     */
    private RelativeLayout bubbleView;
    private TextView addPlacesText;
    private TextView dayText;
    private TextView yearText;
    private EditText noteEdit;
    private EditText titleEdit;
    private RelativeLayout dateSelectorContainer;
    private View rootView;

    /**
     * Meeting start in seconds since the epoch (updateDisplay multiplies the stored value by 1000
     * for Calendar); every change is also pushed to the application with setStartTime so
     * updateDisplay does not reload a stale value.
     */
    private long startTime;
    /**
     * Meeting length in quarter-hour steps. The end time is startTime + QUARTER_HOUR_SECONDS *
     * durationSlots, so the default 4 gives four quarter-hours.
     */
    private int durationSlots;

    /**
     * Set to true when editing a previously created meeting.
     */
    private static boolean editMode;

    /**
     * Whether onResume should restore the edited meeting into the form.
     */
    private static boolean restoreEnabled = true;

    /**
     * Static, so it is shared by every instance of this fragment; onResume copies it into the
     * form, and updateMeeting writes the form back into it and updates its row by id.
     */
    private static Meeting editingMeeting;

    /**
     * Called from outside before the fragment resumes in edit mode, so the next onResume with
     * restoreEnabled can load this meeting's fields.
     */
    public static void setEditingMeeting(Meeting meeting) {
        editingMeeting = meeting;
    }

    public static void setEditMode(boolean isInEditMode) {
        editMode = isInEditMode;
    }

    /**
     * Updates the currently edited Meeting.
     */
    private void updateMeeting() {
        // If the edited meeting has no row in the database any more, the form is saved as a new
        // meeting instead of running an update that would match no rows.
        if (editingMeeting != null && !meetingExists(String.valueOf(editingMeeting.getId()))) {
            insertMeeting();
        } else {

            // Read before validation; the same map object is later serialised into the places
            // column with QueryParams.toQueryString.
            LinkedHashMap<Integer, String> tempLocations = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations();

            // With no places, validatePlaces shows a snackbar and nothing is written.
            if (!validatePlaces()) {
                return;
            }

            // Nothing to update without a meeting.
            if (editingMeeting == null) {
                // Reached when editingMeeting is null, because the first condition is false for a
                // null meeting.
                return;
            }

            // Created time is left unchanged on update; only the form fields, the fixed rating of
            // 1 and the time are overwritten.
            editingMeeting.setDuration(durationSlots);
            editingMeeting.setNote(noteEdit.getText().toString());
            editingMeeting.setPlaces(QueryParams.toQueryString(tempLocations));
            editingMeeting.setTime(startTime);
            editingMeeting.setTitle(titleEdit.getText().toString());
            editingMeeting.setRating(1);

            ContentValues contentValues = editingMeeting.toContentValues();

            // The row is matched on _id bound as a string argument, so exactly the edited
            // meeting's row is changed.
            String meetingId = String.valueOf(editingMeeting.getId());
            String[] updateArgs = {meetingId};
            getActivity().getContentResolver().update(
                    MeetingContract.MeetingEntry.CONTENT_URI,
                    contentValues,
                    "_id = ?",
                    updateArgs
            );

            // Duration goes back to the default of 4 slots both here and in the application,
            // otherwise updateDisplay would reload the previous meeting's length.
            durationSlots = 4;
            ((MeetingPlannerApplication) getActivity().getApplicationContext()).setDurationSlots(durationSlots);
            // Clears the form and the shared state after a successful update.
            resetForm();
        }
    }

    /**
     * Inserts a new Meeting with the User Selected parameters.
     */
    private void insertMeeting() {

        // Same place map and validation as updateMeeting; an empty map aborts before any row is
        // built.
        LinkedHashMap<Integer, String> tempLocations = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations();

        if (!validatePlaces()) {
            return;
        }

        Meeting meeting = new Meeting();
        // Created uses currentTimeMillis (milliseconds), while time holds startTime in seconds.
        meeting.setCreated(System.currentTimeMillis());
        meeting.setDuration(durationSlots);
        meeting.setNote(noteEdit.getText().toString());
        meeting.setPlaces(QueryParams.toQueryString(tempLocations));
        meeting.setTime(startTime);
        meeting.setTitle(titleEdit.getText().toString());
        meeting.setRating(1);

        ContentValues contentValues = meeting.toContentValues();
        // The inserted row's URI is not used; the meeting list picks up the new row through its
        // own loader.
        getActivity().getContentResolver().insert(MeetingContract.MeetingEntry.CONTENT_URI, contentValues);

        // Resets the shared duration to 4 slots so the next meeting starts from the default.
        durationSlots = 4;
        ((MeetingPlannerApplication) getActivity().getApplicationContext()).setDurationSlots(durationSlots);
        resetForm();
    }

    /**
     * Opens the city search screen for adding places to the meeting.
     */
    private void openCitySearch() {
        // Turned off before leaving so that, on return, onResume keeps the places just picked
        // instead of reloading the edited meeting's saved ones.
        setRestoreEnabled(false);
        Intent intent = new Intent(getActivity(), CitySearchActivity.class);
        Bundle extras = new Bundle();
        // Passes false for is_default_places to CitySearchActivity.
        extras.putBoolean("is_default_places", false);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Validates that we have valid cities in the app.
     *
     * @return boolean True is valid. False otherwise.
     */
    private boolean validatePlaces() {

        // Only an empty location map fails; the stored place ids are not checked against the
        // search index.
        if (((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations().size() == 0) {

            Snackbar.make(
                    rootView,
                    R.string.fragment_create_meetig_validate_place_count_text,
                    Snackbar.LENGTH_LONG
            ).setAction("Action", null).show();

            return false;
        }

        return true;
    }

    /**
     * Reset the form inputs.
     */
    private void resetForm() {
        // Restore is disabled so a later onResume does not refill the cleared form from
        // editingMeeting.
        setRestoreEnabled(false);
        // A false hint does not trigger the onResume call in setUserVisibleHint.
        setUserVisibleHint(false);

        setDayText(DateUtils.formatWeekdayDate(-1, -1, -1));
        setYearText(DateUtils.formatMonthYear(-1, -1, -1));

        // New start is built from the hour given by DateUtils.getHour(0, null) at minute 0, and is
        // stored in the application right after.
        startTime = DateUtils.toUnixTimestamp(
                DateUtils.getYear(0, null),
                DateUtils.getMonth(0, null),
                DateUtils.getDayOfMonth(0, null),
                DateUtils.getHour(0, null),
                0);

        ((MeetingPlannerApplication) getActivity().getApplicationContext()).setStartTime(startTime);

        // City rows are removed here; the application's locations are cleared a few lines below,
        // so a later updateDisplay shows none.
        citiesContainer.removeAllViews();

        noteEdit.setText("");

        // After the text fields, the application's locations are cleared and the result is handed
        // to MainActivity.saveSelection, which requires the host activity to be a MainActivity or
        // the cast fails.
        titleEdit.setText("");

        ((MeetingPlannerApplication) getActivity().getApplicationContext()).clearLocations();

        ((MainActivity) getActivity()).saveSelection(1, false, null);
    }

    /**
     * Loads the default places from the preferences and sets them into memory.
     */
    private void loadSavedPlaces() {
        // Default places are stored as one query string; an empty string leaves the in-memory
        // locations untouched.
        String data = AppPreferences.getDefaultPlaces(getActivity());
        if (!data.equals("")) {

            LinkedHashMap<Integer, String> defaultPlaces = QueryParams.parseQueryString(data);

            // An empty parsed map is not written back, so existing locations stay as they are.
            if (defaultPlaces.size() > 0) {
                ((MeetingPlannerApplication) getActivity().getApplicationContext()).setLocations(defaultPlaces);
            }
        }
    }

    /**
     * Hides the bubble message to add places.
     *
     * @see View#GONE
     */
    private void hideBubble() {
        bubbleView.setVisibility(View.GONE);
    }

    /**
     * Shows the bubble message to add places.
     *
     * @see View#VISIBLE
     */
    private void showBubble() {
        bubbleView.setVisibility(View.VISIBLE);
    }

    /**
     * Show date picker dialog on date selector press.
     *
     * @param v View
     */
    private void showDatePicker(View v) {

        // The fragment passes itself as the DateListener, so the chosen date comes back through
        // onDateSet.
        DialogFragment newFragment = new DatePickerFragment(this);

        Bundle bundle = new Bundle();

        // Outside edit mode the picker opens on the date DateUtils derives from 0; in edit mode it
        // opens on the meeting's start date.
        long pickerTime = 0;
        if (editMode) {
            pickerTime = startTime;
        }

        // Year, month and day are read by the picker from these argument keys.
        bundle.putInt("year", DateUtils.getYear(pickerTime, null));
        bundle.putInt("month", DateUtils.getMonth(pickerTime, null));
        bundle.putInt("day", DateUtils.getDayOfMonth(pickerTime, null));

        newFragment.setArguments(bundle);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Public and static so other screens can re-enable restoring before this fragment resumes.
     */
    public static void setRestoreEnabled(boolean enabled) {
        restoreEnabled = enabled;
    }


    /**
     * Removes a city from the inserted cities.
     *
     * @param cityId int The city ID
     */
    private void removeCity(int cityId) {
        // Builds a new map rather than removing from the one the application holds, keeping the
        // insertion order of the remaining places.
        LinkedHashMap<Integer, String> tempMap = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations();
        LinkedHashMap<Integer, String> replaceMap = new LinkedHashMap<>();

        for (Map.Entry<Integer, String> entry : tempMap.entrySet()) {
            Integer key = entry.getKey();
            String val = entry.getValue();

            // The Integer key is unboxed for this comparison, so ids are compared by value; an id
            // not present leaves the map unchanged.
            if (key == cityId) continue;
            replaceMap.put(key, val);
        }

        ((MeetingPlannerApplication) getActivity().getApplicationContext()).setLocations(replaceMap);

        // The snackbar is shown even when no place matched cityId.
        Snackbar.make(
                rootView,
                R.string.fragment_create_meeting_remove_done_message,
                Snackbar.LENGTH_LONG
        ).setAction("Action", null).show();

        // Rebuilds the city rows from the updated application map.
        updateDisplay();
    }

    /**
     * Sets the text for the Day Text View.
     *
     * @param day string
     */
    private void setDayText(String day) {
        dayText.setText(day);
    }

    /**
     * Sets the Text for the Year Text View.
     *
     * @param year string
     */
    private void setYearText(String year) {
        yearText.setText(year);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; Android attaches the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_create_meeting, container, false);

        hourColors = HourColors.getInstance(getActivity());

        bubbleView = (RelativeLayout) rootView.findViewById(R.id.bubble);

        dateSelectorContainer = (RelativeLayout) rootView.findViewById(R.id.form_date_selector_container);
        // The date selector area and the add-places text both route to this fragment's onClick,
        // which branches on view id.
        dateSelectorContainer.setOnClickListener(this);

        citiesContainer = (LinearLayout) rootView.findViewById(R.id.form_cities_container);

        dayText = (TextView) rootView.findViewById(R.id.form_item_date_day);
        yearText = (TextView) rootView.findViewById(R.id.form_item_date_year);
        // Placeholder labels; updateDisplay, called from onResume, overwrites them with the stored
        // start date.
        setDayText(DateUtils.formatWeekdayDate(-1, -1, -1));
        setYearText(DateUtils.formatMonthYear(-1, -1, -1));

        addPlacesText = (TextView) rootView.findViewById(R.id.form_add_places);
        addPlacesText.setOnClickListener(this);

        noteEdit = (EditText) rootView.findViewById(R.id.form_meeting_note);
        titleEdit = (EditText) rootView.findViewById(R.id.form_meeting_title);

        FloatingActionButton myFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The same button inserts or updates depending on the static editMode flag at the time of
        // the click.
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editMode) {
                    updateMeeting();
                } else {
                    insertMeeting();
                }

            }
        });

        // Load saved places if none are in memory.
        if (((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations().size() == 0) {
            loadSavedPlaces();
        }

        // Allows the host to show this fragment's options menu items.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDateSet(int year, int month, int day) {

        // Only the date comes from the picker; the hour comes from DateUtils.getHour(0, null) and
        // the minute is set to 0.
        startTime = DateUtils.toUnixTimestamp(year, month, day, DateUtils.getHour(0, null), 0);

        setDayText(DateUtils.formatWeekdayDate(year, month, day));

        setYearText(DateUtils.formatMonthYear(year, month, day));

        ((MeetingPlannerApplication) getActivity().getApplicationContext()).setStartTime(startTime);

        // setStartTime must run before this call. updateDisplay reloads startTime from the
        // application and would otherwise put back the previous date.
        updateDisplay();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with a false hint, so a later true hint while resumed triggers the onResume
        // refresh.
        setUserVisibleHint(false);

        AppLogger.info(getClass(), "SHC onCreate");


        // In edit mode, startTime and durationSlots are left for onResume to fill from the edited
        // meeting.
        if (!editMode) {

            // It is not edit mode. Make sure the duration is set to the default.
            AppLogger.info(getClass(), "SHC not in edit mode");

            // Default start for a new meeting: the hour from DateUtils.getHour(0, null) at minute
            // 0.
            startTime = DateUtils.toUnixTimestamp(
                    DateUtils.getYear(0, null),
                    DateUtils.getMonth(0, null),
                    DateUtils.getDayOfMonth(0, null),
                    DateUtils.getHour(0, null),
                    0);

            ((MeetingPlannerApplication) getActivity().getApplicationContext()).setStartTime(startTime);

            // Default length is 4 quarter-hour slots; it is stored in the application because
            // updateDisplay prefers the stored value.
            durationSlots = 4;
            ((MeetingPlannerApplication) getActivity().getApplicationContext()).setDurationSlots(durationSlots);
        }

    }

    /**
     * Syncs the fields from the application's stored start time and duration, then redraws the
     * date labels and one row per place.
     */
    public void updateDisplay() {

        // A stored zero means no time has been set yet, so the current startTime is kept. A
        // stored duration of zero is treated the same way for durationSlots.
        if (((MeetingPlannerApplication) getActivity().getApplicationContext()).getStartTime() != 0) {
            startTime = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getStartTime();
        }

        if (((MeetingPlannerApplication) getActivity().getApplicationContext()).getDurationSlots() != 0) {
            durationSlots = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getDurationSlots();
        }

        // Calendar.getInstance uses the device's default zone, so the header date follows the
        // device, not any city; the stored seconds are turned into milliseconds, e.g. 1,000 s
        // becomes 1,000,000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(((MeetingPlannerApplication) getActivity().getApplicationContext()).getStartTime() * 1000);

        setDayText(DateUtils.formatWeekdayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        setYearText(DateUtils.formatMonthYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));

        // Declared final because the row click listeners capture it and send every place, not just
        // the clicked one, to the time selector.
        final LinkedHashMap<Integer, String> places = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations();

        // The add-places bubble is shown only when no place is chosen.
        if (places.size() > 0) {
            hideBubble();
        } else {
            showBubble();
        }

        // clear the view
        citiesContainer.removeAllViews();

        // Loop and print cities added by the user.
        for (Integer id : places.keySet()) {
            // Each key is a place id; the record supplies the name, id and time zone for the row.
            final PlaceRecord place = PlaceSearch.getInstance().getEntry(id);
            // Final copy captured by the click listener, so a row sends the start time it was
            // drawn with.
            final long startTimeUtc = startTime;
            AppLogger.info(getClass(), "SHCITY STARTUTC " + startTimeUtc);

            // Inflated without a parent; addView at the end of the loop attaches it to
            // citiesContainer.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_city, null, false);
            // The long-click handler reads this tag back to find the place to remove.
            v.setTag(place.getId());
            TextView name = (TextView) v.findViewById(R.id.city_name);
            name.setText(place.getName());

            // For example, durationSlots 4 puts the end 4 * QUARTER_HOUR_SECONDS after the start.
            long endTime = startTimeUtc + (DateUtils.QUARTER_HOUR_SECONDS * durationSlots);

            TextView date = (TextView) v.findViewById(R.id.date_text);
            // Date and times are formatted per place id, so each row can show a different local
            // date and time for the same instant.
            date.setText(DateUtils.formatFullDate(startTimeUtc, id));

            String startTimeText = DateUtils.formatTimeOfDay(
                    startTimeUtc,
                    id,
                    AppPreferences.isUse24HourClock(getActivity()),
                    true,
                    false
            );

            String endTimeText = DateUtils.formatTimeOfDay(
                    endTime,
                    id,
                    AppPreferences.isUse24HourClock(getActivity()),
                    true,
                    false
            );

            TextView time = (TextView) v.findViewById(R.id.time_text);
            time.setText(String.format("%s - %s", startTimeText, endTimeText));

            // Hour of the start time in the place's own zone selects the colour, e.g. the same
            // instant may colour one row with its 9 o'clock drawable and another with its 17
            // o'clock drawable.
            int hour = DateUtils.getHour(startTimeUtc, place.getTimeZone().getZoneId());
            time.setBackground(getResources().getDrawable(hourColors.getIconColorForHour(hour)));

            // A tap on any row opens the time and date selector for the whole meeting.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restore is off so that returning from the selector does not reload the
                    // edited meeting over the new time.
                    setRestoreEnabled(false);
                    Intent i = new Intent(getActivity(), TimeAndDateSelectorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedCities", QueryParams.toQueryString(places));
                    bundle.putLong("startTime", startTimeUtc);
                    bundle.putBoolean("isInEditMode", editMode);
                    i.putExtras(bundle);
                    // Started for a result with request code 899.
                    CreateMeetingFragment.this.startActivityForResult(i, 899);

                }
            });

            // A long press asks for confirmation before removing that place.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Looks the city up again from the row's tag, not from the loop variable.
                    final PlaceRecord city = PlaceSearch.getInstance().getEntry((Integer) v.getTag());

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    String message = String.format(
                            getContext().getResources().getString(R.string.fragment_create_meeting_remove_city_dialog_prefix_location_message),
                            city.getName()
                    );

                    builder.setTitle(null);
                    builder.setMessage(message);

                    builder.setPositiveButton(
                            R.string.fragment_create_meeting_remove_city_dialog_positive_button_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeCity(city.getId());
                                }
                            }
                    );

                    // The negative button only closes the dialog.
                    builder.setNegativeButton(
                            R.string.fragment_create_meeting_remove_city_dialog_negative_button_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Returning true consumes the long press so the normal click does not also
                    // fire.
                    return true;
                }
            });

            citiesContainer.addView(v);
        }
    }

    /**
     * Opens its own helper and queries the meetings table directly, not through the content
     * provider, for a row with this _id.
     */
    public boolean meetingExists(String meetingId) {
        boolean recordExists = false;

        MeetingDatabaseHelper helper = new MeetingDatabaseHelper(getActivity());
        SQLiteDatabase db = helper.getWritableDatabase();

        String columns[] = {"_id"};
        String where = "_id =?";
        String args[] = {meetingId};

        // Limit "1" stops at the first match, so the count is 0 or 1.
        Cursor cursor = db.query("meetings", columns, where, args, null, null, null, "1");

        if (cursor.getCount() > 0) {
            recordExists = true;
        }

        // The cursor and the helper are closed before returning, whatever the result.
        cursor.close();
        // Both the cursor and the helper are closed before the result is returned.
        helper.close();

        return recordExists;
    }

    /**
     * Instance method that returns a new fragment with an empty argument bundle; the receiver's
     * state is not used.
     */
    public Fragment newInstance() {
        CreateMeetingFragment fragment = new CreateMeetingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Set the visibility hint so we can resume on focus.
     *
     * @param isVisibleToUser boolean
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Also reached from resetForm with false and from onCreate.
        super.setUserVisibleHint(isVisibleToUser);

        // Resume fragment when switching between parent fragments.
        if (isVisibleToUser && isResumed()) {
            // Re-runs onResume when the page becomes visible while already resumed, so the form
            // reflects changes made on other pages.
            onResume();
        }
    }

    @Override
    public void onClick(View v) {

        // Ids other than the two handled cases are ignored.
        switch (v.getId()) {
            case R.id.form_date_selector_container:
                showDatePicker(v);
                break;
            case R.id.form_add_places:
                openCitySearch();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The meeting is loaded only when both flags are true, so it overwrites the form once and
        // not on every resume.
        if (editMode && restoreEnabled) {

            // Cleared first so later resumes keep whatever the user has changed since.
            setRestoreEnabled(false);

            // When we enter edit mode.
            if (editingMeeting != null) {
                ((MeetingPlannerApplication) getActivity().getApplicationContext()).setLocations(editingMeeting.getPlaceMap());
                noteEdit.setText(editingMeeting.getNote());
                titleEdit.setText(editingMeeting.getTitle());

                LinkedHashMap<Integer, String> meetingPlaces = editingMeeting.getPlaceMap();
                // Stays 0 when the meeting has no places; getEntry is then called with 0.
                int firstCityId = 0;
                if (meetingPlaces.size() > 0) {
                    // Take the ID of the first city.
                    firstCityId = meetingPlaces.entrySet().iterator().next().getKey();
                }

                PlaceRecord firstCity = PlaceSearch.getInstance().getEntry(firstCityId);
                // The first city's zone is used to split the stored time into year, month and day
                // for the header labels.
                String timezone = PlaceSearch.getInstance().getRecordFor(firstCity).getZoneId();

                int year = DateUtils.getYear(editingMeeting.getTime(), timezone);
                int month = DateUtils.getMonth(editingMeeting.getTime(), timezone);
                int day = DateUtils.getDayOfMonth(editingMeeting.getTime(), timezone);

                startTime = editingMeeting.getTime();
                // Start and duration come from the meeting and are pushed into the application so
                // updateDisplay keeps them instead of the defaults.
                durationSlots = editingMeeting.getDuration();

                setDayText(DateUtils.formatWeekdayDate(year, month, day));
                setYearText(DateUtils.formatMonthYear(year, month, day));

                ((MeetingPlannerApplication) getActivity().getApplicationContext()).setStartTime(startTime);
                ((MeetingPlannerApplication) getActivity().getApplicationContext()).setDurationSlots(durationSlots);
            }
        } else {
            // Restore places.
            if (((MeetingPlannerApplication) getActivity().getApplicationContext()).getLocations().size() == 0) {
                // Saved default places fill in only when the application holds none.
                loadSavedPlaces();
            }
            long savedStartTime = ((MeetingPlannerApplication) getActivity().getApplicationContext()).getStartTime();
            // A stored 0 means no start has been set, so the field keeps its current value.
            if (savedStartTime != 0) {
                startTime = savedStartTime;
            }
        }

        // Runs for both branches, redrawing labels and rows from the application state just set.
        updateDisplay();
    }
}
