/*
 * Shows one saved meeting as it falls in each of its places and offers ways to share it. onCreate
 * reads the meeting id from the launching intent, binds the views and queries the content
 * provider. When a row comes back, showMeetingCities builds the Meeting and a MeetingSharer from
 * it and fills a list with one card per place, each showing a date and a start-to-end time. The
 * share buttons all go through that sharer, so they do nothing while it is null after a failed
 * load. Emailing first asks for storage permission and, if asked, finishes in
 * onRequestPermissionsResult.
 */
package com.cyritro.meetingplanner.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.data.Meeting;
import com.cyritro.meetingplanner.data.MeetingContract;
import com.cyritro.meetingplanner.display.MeetingSharer;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.places.search.PlaceSearch;

import java.util.Map;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String logTag = "TAD - " + ShareActivity.class.getSimpleName();
    /**
     * Stays -1 until onCreate reads the id from the intent.
     */
    private long meetingId = -1;
    private LinearLayout cityContainer;
    private LinearLayout shareContainer;
    /**
     * Set together with meeting only when loadMeeting finds a row; both stay null otherwise.
     */
    private MeetingSharer sharer;
    private Meeting meeting;

    // Storage Permissions
    private static final int REQUEST_SHARE_PERMISSIONS = 1;
    /**
     * Requested together by shareWithPermission. Order matters: the result handler reads
     * grantResults[0], which belongs to the first entry, read access.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Rebuilds the place list from the cursor's current row, so the cursor must already be
     * positioned. Clearing the container first keeps cards from piling up if this runs again.
     */
    private void showMeetingCities(final Cursor cursor) {
        cityContainer.removeAllViews();

        meeting = new Meeting(cursor);
        sharer = new MeetingSharer(meeting, this);

        Map<Integer, String> places = meeting.getPlaceMap();

        TextView titleView = (TextView)findViewById(R.id.meeting_title);
        titleView.setText(meeting.getTitle());

        TextView noteView = (TextView)findViewById(R.id.meeting_note);
        noteView.setText(meeting.getNote());

        // Populate view with cities
        if (places != null) {
            int cityCount = places.size();
            int cityNumber = 0;
            // Each key is a place id. It is looked up through PlaceSearch for the name and passed
            // to DateUtils along with the meeting times.
            for (Integer placeId : places.keySet()) {
                PlaceRecord place = PlaceSearch.getInstance().getEntry(placeId);
                View v = LayoutInflater
                        .from(this)
                        .inflate(R.layout.item_city_details, null, false);
                TextView textView = (TextView)v.findViewById(R.id.city_name);
                textView.setText(place.getName());

                long startTimeInUtc = meeting.getTime();
                // Duration counts quarter-hour units: a duration of 6 ends the meeting 6 ×
                // QUARTER_HOUR_SECONDS after the start. The start and end are the same for every
                // place; only the formatting uses the place id.
                long endTimeInUtc = startTimeInUtc + (meeting.getDuration() * DateUtils.QUARTER_HOUR_SECONDS);

                textView = (TextView)v.findViewById(R.id.meeting_date);
                textView.setText(DateUtils.formatFullDate(startTimeInUtc, placeId));

                String beginTime = DateUtils.formatTimeOfDay(startTimeInUtc, placeId, AppPreferences.isUse24HourClock(this),
                        true, false);
                String endTime = DateUtils.formatTimeOfDay(endTimeInUtc, placeId, AppPreferences.isUse24HourClock(this),
                        true, false);
                textView = (TextView)v.findViewById(R.id.meeting_time);
                textView.setText(String.format("%s - %s", beginTime, endTime));

                // Separator view
                View sep = v.findViewById(R.id.separator);

                // Set correct resource
                int resource;
                // Backgrounds depend on position. A single place gets the standalone shape;
                // otherwise the first gets the top shape, the last the bottom shape and any
                // between the center shape. With three places that gives top, center, bottom, and
                // the separator is made visible on the first two, the cards followed by another.
                if (cityCount == 1) {
                    resource = R.drawable.item_one_bg;
                    v.setBackgroundResource(resource);
                } else if (cityNumber == 0) {
                    resource = R.drawable.item_top_bg;
                    v.setBackgroundResource(resource);
                    sep.setVisibility(View.VISIBLE);

                } else if (cityNumber > 0 && cityNumber < cityCount-1) {
                    resource = R.drawable.item_center_bg;
                    v.setBackgroundResource(resource);
                    sep.setVisibility(View.VISIBLE);

                } else {
                    resource = R.drawable.item_bottom_bg;
                    v.setBackgroundResource(resource);
                }

                cityContainer.addView(v);
                cityNumber++;
            }
        }
    }

    /**
     * Queries the provider for the one meeting row by id. The cursor is closed on both paths, and
     * only after showMeetingCities has read from it.
     */
    private void loadMeeting() {
        // Query for existing meeting
        Uri meetingUri = MeetingContract.MeetingEntry.buildUriForId(meetingId);

        Cursor cursor = this.getContentResolver().query(
                meetingUri,
                null, // projection (null to receive all values)
                null, // query
                null, // query params
                null // sort order
        );

        // If a meeting exists, show it
        if (cursor != null && cursor.getCount() != 0) {
            // A fresh cursor sits before the first row, so it must be moved before Meeting reads
            // it.
            cursor.moveToFirst();

            showMeetingCities(cursor);

            cursor.close();
        } else {
            // With no row, sharer stays null and onClick ignores every button except Close.
            Log.e(logTag, "Error editing alarm: Invalid cursor");
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Must run before loadMeeting, because showMeetingCities writes into cityContainer. The close
     * button and all four share buttons send their clicks to this activity's onClick.
     */
    private void bindViews() {
        cityContainer = (LinearLayout)findViewById(R.id.placeListContainer);
        shareContainer = (LinearLayout)findViewById(R.id.shareContainer);

        View btn = findViewById(R.id.closeButton);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.meeting_share_calendar);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.meeting_share_email);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.meeting_share_web);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.meeting_share_clipboard);
        btn.setOnClickListener(this);
    }

    /**
     * Checks only write access. If it is missing, both storage permissions are requested and the
     * email is sent later from onRequestPermissionsResult; otherwise it is sent at once.
     */
    public void shareWithPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_SHARE_PERMISSIONS);
        } else {
            sharer.sendEmail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a meeting there is nothing to share, so only Close acts.
        if (sharer == null && id != R.id.closeButton) {
            return;
        }
        switch (id) {
            case R.id.closeButton:
                onBackPressed();
                break;
            case R.id.meeting_share_calendar:
                sharer.addToCalendar();
                break;
            case R.id.meeting_share_email:
                shareWithPermission();
                break;
            case R.id.meeting_share_web:
                sharer.openOnlineUrl();
                break;
            case R.id.meeting_share_clipboard:
                sharer.copyToClipboard();
                // The snackbar is anchored to shareContainer to confirm the copy; its action has
                // no listener.
                Snackbar.make(shareContainer, R.string.activity_share_copí_to_clipboard_done_text,
                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Get meeting Id argument
        meetingId = getIntent().getExtras().getLong("meetingId");

        bindViews();
        loadMeeting();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_SHARE_PERMISSIONS:
                // Sends the email only when the first result, for read access, is granted. A
                // denial, or an empty result from a cancelled request, sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sharer.sendEmail();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the share panel slides up again each time the user returns to
        // this screen.
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        shareContainer.startAnimation(slideUp);
    }
}
