/*
 * Shows place search results as a list in which each row can be toggled into a selection keyed by
 * place id. The constructor seeds the selection either from the saved default places or from the
 * application's current locations, depending on fromSaved. onBindViewHolder fills in the name and
 * region text and sets the add or selected icon. Icon taps add or remove that row's id. Callers
 * read the outcome through getSelectedLocations. The same list is passed to SectionedAdapter for
 * the lettered index.
 */
package com.cyritro.meetingplanner.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.StringUtils;
import com.cyritro.meetingplanner.viewholders.SearchResultViewHolder;
import com.cyritro.places.search.match.PlaceItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for search results
 */
public class CityResultsAdapter extends SectionedAdapter {

    /**
     * The same list instance handed to SectionedAdapter, so both index the same items.
     */
    private List<PlaceItem> locations;
    /**
     * A field that each bind overwrites. It only holds the name of the row currently being bound.
     */
    private String formattedName;
    private boolean fromSaved;
    /**
     * Starts as a copy of the initial selection, so toggles change only this map and not its
     * source.
     */
    private LinkedHashMap<Integer, String> selectedLocations = new LinkedHashMap<>();

    /**
     * Create new adapter with the source list
     *
     * @param result List containing source items for results
     */
    public CityResultsAdapter(Context context, List<PlaceItem> result, boolean fromSaved) {
        super(context, result);
        this.locations = result;
        this.fromSaved = fromSaved;
        // Must run after fromSaved is assigned, because it chooses the source from that flag.
        loadSelections(context);

    }

    /*
    Get saved locations and assign them to the selected set
     */
    private void loadSelections(Context context) {

        if (fromSaved) {

            /* If we are looking for a default location */
            selectedLocations.putAll(AppPreferences.getDefaultPlacesMap(context));

        } else {

            /* We are choosing from the location list */
            MeetingPlannerApplication application = (MeetingPlannerApplication) context.getApplicationContext();
            // putAll copies the entries, so the application's map stays unchanged while the user
            // toggles rows.
            selectedLocations.putAll(application.getLocations());

        }

    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /* Create a new view */
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_location_search_result, parent, false);
        RecyclerView.ViewHolder vh = new SearchResultViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;
        final PlaceItem item = locations.get(position);

        // Determine name
        if (item.hasOtherName()) {
            // For example, name Munich with other name München gives Munich (München).
            formattedName = String.format(Locale.getDefault(), "%s (%s)",
                    item.getName(), item.getOtherName());
        } else {
            formattedName = item.getName();
        }

        /* Retrieve all values from current city */
        final int id = item.getId();
        final String country = item.getCountry();
        final String state = item.getState();

        /* Set action for when user taps the icon */
        resultHolder.favouriteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (selectedLocations.containsKey(id)) {
                    removeSelection();
                } else {
                    addSelection();
                }
            }

            private void removeSelection() {
                selectedLocations.remove(id);
                resultHolder.favouriteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.add));
            }

            private void addSelection() {
                if (!selectedLocations.containsKey(id)) {
                    // Stores the plain name, not formattedName, so the other-name suffix is not
                    // kept.
                    selectedLocations.put(id, item.getName());
                }
                resultHolder.favouriteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected));
            }
        });

        // Set name
        resultHolder.nameText.setText(formattedName);

        /* Set region and country */
        if (StringUtils.isNotBlank(state)) {
            // For example, state Bavaria and country Germany give Bavaria, Germany. A blank state
            // shows the country alone.
            resultHolder.regionCountryText.setText(String.format("%s, %s", state, country));
        } else {
            resultHolder.regionCountryText.setText(country);
        }

        /* If the item has already been selected - set the correct icon */
        if (selectedLocations.containsKey(id)) {
            resultHolder.favouriteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected));
        } else {
            resultHolder.favouriteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.add));
        }
    }

    public LinkedHashMap<Integer, String> getSelectedLocations() {
        // Returns the live map, so the caller sees every toggle made so far.
        return selectedLocations;
    }

}
