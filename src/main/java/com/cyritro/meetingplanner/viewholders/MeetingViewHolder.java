/*
 * Holds the views of one meeting row for a RecyclerView adapter, each looked up once in the
 * constructor, plus the row's bound position.
 */
package com.cyritro.meetingplanner.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.meetingplanner.R;

public class MeetingViewHolder extends RecyclerView.ViewHolder {

	//UI Components
	public final View rowView;
	/**
	 * Public final fields let the adapter use these views directly without further lookups.
	 */
	public final TextView dateText, citiesText, timeText, duplicateButton, shareButton, editButton, titleText,
			deleteButton;
	public final LinearLayout citiesTimeContainer;
	public final LinearLayout childView;

	//Data
	private int position;

	public MeetingViewHolder(final View view) {
		super(view);
		// The remaining lookups search inside rowView, so the layout must contain
		// meeting_item_container or the next line throws NullPointerException.
		rowView = view.findViewById(R.id.meeting_item_container);
		dateText = (TextView) rowView.findViewById(R.id.meeting_date);
		citiesTimeContainer = (LinearLayout) rowView.findViewById(R.id.meeting_cities_time_container);
		citiesText = (TextView) rowView.findViewById(R.id.meeting_cities);
		timeText = (TextView) rowView.findViewById(R.id.meeting_time);
		childView = (LinearLayout) rowView.findViewById(R.id.meeting_child_view);
		duplicateButton = (TextView) rowView.findViewById(R.id.meeting_duplicate);
		shareButton = (TextView) rowView.findViewById(R.id.meeting_share);
		editButton = (TextView) rowView.findViewById(R.id.meeting_edit);
		titleText = (TextView) rowView.findViewById(R.id.meeting_title);
		deleteButton = (TextView) rowView.findViewById(R.id.meeting_delete);
	}

	/**
	 * Stored privately; the class exposes no getter for it.
	 */
	public void setPosition(final int position) {
		this.position = position;
	}
}
