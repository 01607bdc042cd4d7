/*
 * Holds one search result row's views for a RecyclerView: the row, its name and region-country
 * labels and a favourite icon, each found once by ID.
 */
package com.cyritro.meetingplanner.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritro.meetingplanner.R;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {

	//UI Components
	public final View rowView;
	public final TextView nameText;
	public final TextView regionCountryText;
	public final ImageView favouriteIcon;

	public SearchResultViewHolder(final View view) {
		super(view);
		rowView = view.findViewById(R.id.add_location_search_result_row);
		// Lookups search the passed view directly, so a missing ID leaves that field null instead
		// of throwing here.
		nameText = (TextView) view.findViewById(R.id.add_location_search_result_name);
		regionCountryText = (TextView) view.findViewById(R.id.add_location_search_result_region_and_country);
		favouriteIcon = (ImageView) view.findViewById(R.id.add_location_search_result_favourite_icon);
	}
}
