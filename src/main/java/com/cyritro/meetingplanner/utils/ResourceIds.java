/*
 * Collects generated R identifiers in public static int fields, so other code reaches the meeting
 * widget's views and the day, work and night drawables and colours through one class.
 */
package com.cyritro.meetingplanner.utils;

import com.cyritro.meetingplanner.R;

public class ResourceIds {

	//Text Views
	public static int meetingListItemDateOne = R.id.meeting_list_item_date_one;
	/**
	 * Four slots, numbered One to Four in the field names, each have a date, a time and an
	 * entry-IDs text view.
	 */
	public static int meetingListItemTimeOne = R.id.meeting_list_item_time_one;
	public static int meetingListItemEntryIdsOne = R.id.meeting_list_item_entry_ids_one;
	public static int meetingListItemDateTwo = R.id.meeting_list_item_date_two;
	public static int meetingListItemTimeTwo = R.id.meeting_list_item_time_two;
	public static int meetingListItemEntryIdsTwo = R.id.meeting_list_item_entry_ids_two;
	public static int meetingListItemDateThree = R.id.meeting_list_item_date_three;
	public static int meetingListItemTimeThree = R.id.meeting_list_item_time_three;
	public static int meetingListItemEntryIdsThree = R.id.meeting_list_item_entry_ids_three;
	public static int meetingListItemDateFour = R.id.meeting_list_item_date_four;
	public static int meetingListItemTimeFour = R.id.meeting_list_item_time_four;
	public static int meetingListItemEntryIdsFour = R.id.meeting_list_item_entry_ids_four;

	//Linear Layouts
	public static int meetingWidgetLayoutOne = R.id.meeting_widget_layout_one;
	/**
	 * Only three layout IDs exist, one fewer than the text-view slots.
	 */
	public static int meetingWidgetLayoutTwo = R.id.meeting_widget_layout_two;
	public static int meetingWidgetLayoutThree = R.id.meeting_widget_layout_three;

	//Image Views
	public static int refreshWidgetButton = R.id.refresh_widget_button;
	public static int settingsWidgetButton = R.id.settings_widget_button;
	public static int plannerWidgetButton = R.id.planner_widget_button;

	//Hour cell backgrounds (drawables)
	public static int dayColor = R.drawable.hour_day;
	/**
	 * Six hour-cell drawables: day, work and night, each with a past variant.
	 */
	public static int workColor = R.drawable.hour_work;
	public static int nightColor = R.drawable.hour_night;
	public static int pastDayColor = R.drawable.hour_past_day;
	public static int pastWorkColor = R.drawable.hour_past_work;
	public static int pastNightColor = R.drawable.hour_past_night;

	//Time backgrounds on the meeting form (drawables)
	public static int dayIconColor = R.drawable.icon_day;
	/**
	 * Each group from here on has exactly one field for each of day, work and night.
	 */
	public static int workIconColor = R.drawable.icon_work;
	public static int nightIconColor = R.drawable.icon_night;

	//Date backgrounds in the meeting list (drawables)
	public static int dayLineColor = R.drawable.line_day;
	public static int workLineColor = R.drawable.line_work;
	public static int nightLineColor = R.drawable.line_night;

	//Selected meeting backgrounds (colors)
	public static int dayBorderColor = R.color.border_day;
	/**
	 * The last two groups point to colour resources rather than drawables.
	 */
	public static int workBorderColor = R.color.border_work;
	public static int nightBorderColor = R.color.border_night;

	//Meeting title text (colors)
	public static int dayShadowColor = R.color.shadow_day;
	public static int workShadowColor = R.color.shadow_work;
	public static int nightShadowColor = R.color.shadow_night;
}
