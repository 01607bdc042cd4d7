package com.cyritro.meetingplanner.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.cyritro.binfile.BinFileException;
import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.adapters.CityResultsAdapter;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.AppLogger;
import com.cyritro.meetingplanner.utils.QueryParams;
import com.cyritro.meetingplanner.utils.StringUtils;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.SearchListener;
import com.cyritro.places.search.match.PlaceItem;
import com.cyritro.places.search.match.SearchOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches cities by name and lets the user select some. With the extra is_default_places the
 * selection becomes the default places in the preferences, otherwise the places of the meeting
 * being created. The selection is handed on when the user leaves the screen.
 */
public class CitySearchActivity extends AppCompatActivity implements SearchListener {

    private boolean isDefaultPlaces;

    /**
     * The list shown by the adapter; search results replace its content.
     */
    private final List<PlaceItem> results = new ArrayList<>();
    private CityResultsAdapter adapter;

    /**
     * Builds the search options from the search preferences. The alias flag turns on the
     * translation of the query into the place's name.
     */
    private SearchOptions getSearchOptions() {
        SearchOptions options = new SearchOptions();
        options.setName(AppPreferences.isIncludeCityNameInSearch(this));
        options.setLiteral(AppPreferences.isIncludeAliasInSearch(this));
        options.setIso(AppPreferences.isIncludeCountryIsoInSearch(this));
        options.setOtherName(AppPreferences.isIncludeOtherNamesInSearch(this));
        options.setCountry(AppPreferences.isIncludeCountryNamesInSearch(this));
        options.setState(AppPreferences.isIncludeStateNamesInSearch(this));
        return options;
    }

    /**
     * A blank query clears the list.
     */
    private void search(String query) {
        if (StringUtils.isNotBlank(query)) {
            try {
                PlaceSearch.getInstance().search(this, null, getSearchOptions(), query);
            } catch (BinFileException e) {
                AppLogger.debug(getClass(), e.getLocalizedMessage());
            }
        } else {
            onResults(new ArrayList<PlaceItem>());
        }
    }

    @Override
    public void onResults(List<PlaceItem> places) {
        results.clear();
        results.addAll(places);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the selected places on, for the default places or for the meeting.
     */
    private void saveSelection() {
        if (isDefaultPlaces) {
            AppPreferences.setDefaultPlaces(this, QueryParams.toQueryString(adapter.getSelectedLocations()));
        } else {
            ((MeetingPlannerApplication) getApplicationContext()).setLocations(adapter.getSelectedLocations());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_search);

        isDefaultPlaces = getIntent().getBooleanExtra("is_default_places", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(isDefaultPlaces ? R.string.activity_city_search_default_places_title : R.string.activity_city_search_title);
        }

        adapter = new CityResultsAdapter(this, results, isDefaultPlaces);

        RecyclerView resultsView = (RecyclerView) findViewById(R.id.city_search_results);
        resultsView.setLayoutManager(new LinearLayoutManager(this));
        resultsView.setAdapter(adapter);

        EditText searchEdit = (EditText) findViewById(R.id.city_search_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the screen the same way as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        saveSelection();
        super.onBackPressed();
    }
}
