/*
 * Robolectric tests of the settings screen. tapPreference finds a preference's row in the
 * PreferenceFragment's ListView and clicks it as a user would. openStarted builds the activity
 * that a screen launched, after checking its class, and MenuScreensTest uses it as well. The
 * billing tests switch BillingClient's test answer, read the message the upgrade or restore screen
 * shows, and check AppPreferences' paid flag. The clock test goes from the main form through
 * settings and back, checking that the changed preference reformats times on resume.
 */
package com.cyritro.meetingplanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.billing.BillingClient;
import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.fragments.CreateMeetingFragment;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.match.PlaceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void resetBilling() {
        // The test answer is static, so it is set back to unpaid or a paid answer would carry into
        // the next test.
        BillingClient.setPaidForTest(false);
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the row of the preference with the given key, as a user would. */
    private static void tapPreference(SettingsActivity settings, String key) {
        // Runs pending main-looper work first, so the fragment's list holds its rows before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.main_content_frame_layout);
        // android.R.id.list is the ListView through which PreferenceFragment shows its
        // preferences.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Preference, so rows are matched by key, and the click goes
            // through performItemClick like a real tap.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row has the key.
        fail("no preference " + key);
    }

    /** Builds the activity the given one started, checking it is of the expected class. */
    static <T extends Activity> T openStarted(Activity from, Class<T> expected) {
        // Robolectric removes the Intent it returns here, so a second call yields the next started
        // activity, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Opens settings, taps the billing preference, builds the screen it started, and returns that
     * screen's message text.
     */
    private static String tapBilling(String key, Class<? extends Activity> screen) {
        SettingsActivity settings = openSettings();
        tapPreference(settings, key);
        Activity activity = openStarted(settings, screen);
        return ((TextView) activity.findViewById(R.id.billing_message)).getText().toString();
    }

    @Test
    public void defaultLocationOpensCitySearchForDefaultPlaces() {
        SettingsActivity settings = openSettings();
        tapPreference(settings, "default_location");

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CitySearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_default_places", false));
    }

    @Test
    public void upgradeAndRestoreReportNothingBoughtWhileUnpaid() {
        // While billing answers unpaid, both screens report that nothing was bought and the paid
        // flag stays false.
        assertEquals(string(R.string.billing_upgrade_not_bought),
                tapBilling("in_app_billing", UpgradeAppActivity.class));
        assertFalse(AppPreferences.isPaidUser(RuntimeEnvironment.getApplication()));

        assertEquals(string(R.string.billing_restore_not_bought),
                tapBilling("restore_in_app_billing", RestorePurchaseAppActivity.class));
        assertFalse(AppPreferences.isPaidUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void upgradeMakesPaidUserWhenBillingAnswersPaid() {
        BillingClient.setPaidForTest(true);
        assertEquals(string(R.string.billing_upgrade_done),
                tapBilling("in_app_billing", UpgradeAppActivity.class));
        assertTrue(AppPreferences.isPaidUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void restoreMakesPaidUserWhenBillingAnswersPaid() {
        BillingClient.setPaidForTest(true);
        assertEquals(string(R.string.billing_restore_done),
                tapBilling("restore_in_app_billing", RestorePurchaseAppActivity.class));
        assertTrue(AppPreferences.isPaidUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void clock24SwitchChangesFormAndTimelineTimes() throws Exception {
        // Static form state is reset by hand, since this class does not run MainActivityTest's
        // reset.
        CreateMeetingFragment.setEditMode(false);
        CreateMeetingFragment.setEditingMeeting(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MeetingPlannerApplication app = (MeetingPlannerApplication) main.get().getApplication();
        List<PlaceItem> found = new ArrayList<>();
        // The first search result is taken as Tokyo, and the map holds that single city.
        PlaceSearch.getInstance().search(found::addAll, null, "Tokyo");
        LinkedHashMap<Integer, String> places = new LinkedHashMap<>();
        places.put(found.get(0).getId(), "Tokyo");
        app.setLocations(places);
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // From and to are epoch seconds, with 900 seconds per duration slot: 4 slots put to 3600
        // seconds after from.
        long from = app.getStartTime();
        long to = from + 900L * app.getDurationSlots();

        // The default setting shows times on the 12-hour clock.
        assertTimesShown(main.get(), "h:mm a", from, to);

        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The tap switches the 24-hour preference; the main screen then resumes so its form
        // reformats the times.
        tapPreference(openStarted(main.get(), SettingsActivity.class), "use_24_hour_clock");
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // "H:mm" is the 24-hour pattern, without a leading zero on the hour.
        assertTimesShown(main.get(), "H:mm", from, to);
    }

    /** Checks the times of the form's city row and of the timeline that a tap on it opens. */
    private static void assertTimesShown(MainActivity main, String pattern, long from, long to) {
        // The formatter's zone turns each instant into Tokyo wall time. The same string must
        // appear on the form row and on the timeline row.
        DateTimeFormatter clock = DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(ZoneId.of("Asia/Tokyo"));
        String expected = clock.format(Instant.ofEpochSecond(from)) + " - " + clock.format(Instant.ofEpochSecond(to));
        View city = ((ViewGroup) main.findViewById(R.id.form_cities_container)).getChildAt(0);
        assertEquals(expected, ((TextView) city.findViewById(R.id.time_text)).getText().toString());

        city.performClick();
        // The tap on the city starts the timeline, which is built from that exact Intent.
        ActivityController<TimeAndDateSelectorActivity> timeline = Robolectric.buildActivity(
                TimeAndDateSelectorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first row is read only after window focus is delivered and the work queued after it
        // has run.
        timeline.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ViewGroup) timeline.get().findViewById(R.id.main_container)).getChildAt(0);
        assertEquals(expected, ((TextView) row.findViewById(R.id.selected_time)).getText().toString());
    }

    /**
     * Resolves a string resource through the application's current resources, as the screens under
     * test do.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
