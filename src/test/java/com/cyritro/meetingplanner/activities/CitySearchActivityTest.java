/*
 * Robolectric tests that drive the city search screen through its real views. A query is typed
 * into the search field, the results list is measured and laid out by hand so its rows exist as
 * children, and then rows are read back or their icon is tapped. Each test checks where the
 * selection lands: on the meeting form of MainActivity, in the application's location map, or in
 * the default places kept in preferences. Tests that reach the search from another screen build it
 * from the Intent that screen started, so the is_default_places extra is whatever that screen set.
 */
package com.cyritro.meetingplanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.adapters.CityResultsAdapter;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.places.search.match.PlaceItem;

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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CitySearchActivityTest {

    /**
     * The Robolectric application shared by every helper; tests cast it to
     * MeetingPlannerApplication to read the chosen locations and the start time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and makes the activity visible, so its views exist before
     * any text is typed.
     */
    private CitySearchActivity openSearch(Intent intent) {
        return Robolectric.buildActivity(CitySearchActivity.class, intent).setup().get();
    }

    /**
     * Opens the search without another screen. With false, a selection goes to the application's
     * locations for the form; with true, it goes to the default places, as the tests below show by
     * where selections end up.
     */
    private CitySearchActivity openSearch(boolean defaultPlaces) {
        return openSearch(new Intent(app, CitySearchActivity.class).putExtra("is_default_places", defaultPlaces));
    }

    /** Types the query and lays out the list; returns the rows as "name | region and country". */
    private List<String> type(Activity search, String query) {
        ((EditText) search.findViewById(R.id.city_search_text)).setText(query);
        // A RecyclerView has no child rows until it is measured and laid out. The 480x4000 size is
        // tall enough to hold every result, and the check below fails if it ever is not, rather
        // than dropping matches silently.
        RecyclerView list = search.findViewById(R.id.city_search_results);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.add_location_search_result_name) + " | "
                    + text(row, R.id.add_location_search_result_region_and_country));
        }
        // Holds only if every adapter item was laid out as a child row, so the returned list is
        // the full result and not just a visible part.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the icon of the listed row whose name starts with the given text. */
    private void tap(Activity search, String name) {
        RecyclerView list = search.findViewById(R.id.city_search_results);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching by prefix lets "New York" find the row "New York (New York City)". The
            // first match in layout order is the one tapped.
            if (text(row, R.id.add_location_search_result_name).startsWith(name)) {
                row.findViewById(R.id.add_location_search_result_favourite_icon).performClick();
                return;
            }
        }
        // Fails the test when the last query did not list the city, instead of clicking nothing.
        throw new AssertionError("no row " + name);
    }

    /** The cities on the form as "name | time". */
    private static List<String> formCities(Activity main) {
        ViewGroup cities = main.findViewById(R.id.form_cities_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cities.getChildCount(); i++) {
            rows.add(text(cities.getChildAt(i), R.id.city_name) + " | "
                    + text(cities.getChildAt(i), R.id.time_text));
        }
        return rows;
    }

    /**
     * Formats the instant on a 12-hour US clock in the named zone. For example, 0 seconds in
     * "Asia/Tokyo" is 09:00 at +09:00, which gives "9:00 AM".
     */
    private static String localTime(long seconds, String zone) {
        return DateTimeFormatter.ofPattern("h:mm a", Locale.US)
                .format(Instant.ofEpochSecond(seconds).atZone(ZoneId.of(zone)));
    }

    @Test
    public void sectionsHoldEachFirstLetterOnce() {
        // Oslo and Osaka share "O", and Munich and Madrid share "M". The expected sections list
        // each letter once, in the order it first appears.
        List<PlaceItem> items = Arrays.asList(new PlaceItem(1, "Oslo"), new PlaceItem(2, "Osaka"),
                new PlaceItem(3, "Munich"), new PlaceItem(4, "Madrid"));
        CityResultsAdapter adapter = new CityResultsAdapter(RuntimeEnvironment.getApplication(), items, false);
        adapter.buildSections();
        assertEquals(Arrays.asList("O", "M"), Arrays.asList(adapter.getSections()));
    }

    @Test
    public void typingPartOfANameListsMatchingCitiesSorted() {
        // Name, other name, state and country are all searched for a new user.
        assertEquals(Arrays.asList(
                "Auckland | New Zealand",
                "New Delhi (Delhi) | Delhi, India",
                "New Orleans | Louisiana, United States",
                "New York (New York City) | New York, United States",
                "Newcastle (Newcastle upon Tyne) | England, United Kingdom",
                "Newcastle | New South Wales, Australia",
                "St. John's | Newfoundland and Labrador, Canada",
                "Sydney | New South Wales, Australia",
                "Wellington | New Zealand"), type(openSearch(false), "new"));
    }

    @Test
    public void queryMatchingNothingShowsEmptyList() {
        CitySearchActivity search = openSearch(false);
        // A matching query runs first, so the empty result must replace a filled list rather than
        // be the list's starting state.
        assertTrue(type(search, "new").size() > 0);
        assertEquals(0, type(search, "Qxzzy").size());
    }

    @Test
    public void twoSelectedCitiesGoOnTheMeetingFormInOrderWithLocalTimes() {
        // The main activity opens the search itself, so the test uses the real Intent it starts.
        // Pausing and stopping it stands for the main screen going behind the search.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.form_add_places).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();

        CitySearchActivity search = openSearch(intent);
        type(search, "Tokyo");
        tap(search, "Tokyo");
        type(search, "London");
        tap(search, "London");
        // Going back is enough to finish the search; the selection must still reach the form.
        search.onBackPressed();
        assertTrue(search.isFinishing());

        // Restarting and resuming the main screen makes the form reload the application's
        // locations. Cities appear in tap order, each showing the start time in its own zone
        // followed by " - " and the end time.
        controller.restart().resume();
        long start = ((MeetingPlannerApplication) app).getStartTime();
        List<String> cities = formCities(main);
        assertEquals(2, cities.size());
        assertTrue(cities.get(0), cities.get(0).startsWith("Tokyo" + " | " + localTime(start, "Asia/Tokyo") + " - "));
        assertTrue(cities.get(1), cities.get(1).startsWith("London" + " | " + localTime(start, "Europe/London") + " - "));
    }

    @Test
    public void defaultPlacesChosenFromSettingsAppearOnAFreshForm() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference's click listener is called directly here;
        // SettingsActivityTest.tapPreference reaches the same listener through a tap on the row.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.main_content_frame_layout);
        Preference preference = fragment.findPreference("default_location");
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent intent = shadowOf(settings).getNextStartedActivity();

        CitySearchActivity search = openSearch(intent);
        type(search, "Paris");
        tap(search, "Paris");
        type(search, "Cairo");
        tap(search, "Cairo");
        search.onBackPressed();

        // A fresh main screen built after the search closed shows the stored default places, in
        // the order they were tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> cities = formCities(main);
        assertEquals(2, cities.size());
        assertTrue(cities.get(0), cities.get(0).startsWith("Paris | "));
        assertTrue(cities.get(1), cities.get(1).startsWith("Cairo | "));
    }

    /**
     * Returns the resource id that the first row's icon drawable was created from. Callers rely on
     * the last query putting the wanted city in row 0.
     */
    private static int icon(Activity search) {
        RecyclerView list = search.findViewById(R.id.city_search_results);
        ImageView icon = list.getChildAt(0).findViewById(R.id.add_location_search_result_favourite_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void formCitiesShowSelectedAndTappingAgainUnselectsThemBeforeUpHandsOn() {
        // The first session selects London. The second session must show it as already selected,
        // let a tap clear it, and then add Tokyo.
        CitySearchActivity search = openSearch(false);
        type(search, "London");
        tap(search, "London");
        search.onBackPressed();

        search = openSearch(false);
        type(search, "London");
        assertEquals(R.drawable.selected, icon(search));
        tap(search, "London");
        assertEquals(R.drawable.add, icon(search));
        type(search, "Tokyo");
        tap(search, "Tokyo");
        // The home (up) item finishes the search just as back does.
        shadowOf(search).clickMenuItem(android.R.id.home);

        assertTrue(search.isFinishing());
        assertEquals(Arrays.asList("Tokyo"),
                new ArrayList<>(((MeetingPlannerApplication) app).getLocations().values()));
        // Outside default-places mode, the default places preference is left as the empty string.
        assertEquals("", AppPreferences.getDefaultPlaces(app));
    }

    @Test
    public void searchFieldsFollowTheSearchPreferences() {
        // "München" finds Munich only through its other name, and "Zealand" finds two cities
        // through the country name.
        CitySearchActivity search = openSearch(false);
        assertEquals(Arrays.asList("Munich | Bavaria, Germany"), type(search, "München"));
        assertEquals(2, type(search, "Zealand").size());

        // The same open search applies the changed preferences on the next query, with no
        // reopening, so both queries now find nothing.
        AppPreferences.setBooleanPref(app, "include_alias_in_search", false);
        AppPreferences.setBooleanPref(app, "include_country_names_in_search", false);
        assertEquals(0, type(search, "München").size());
        assertEquals(0, type(search, "Zealand").size());
    }
}
