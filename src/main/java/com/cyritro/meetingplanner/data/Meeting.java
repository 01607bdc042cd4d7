/*
 * Holds one row of the meetings table and converts it both ways. The Cursor constructor reads
 * every column, and toContentValues writes all of them back except the row id. The places field is
 * a single string that QueryParams.parseQueryString turns into an ordered map of place ids to
 * names. The place getters and getPrimaryPlaceId parse that string again on each call. The
 * time-formatting methods use the first place in the map as the reference place and look it up
 * through PlaceSearch.getInstance().
 */
package com.cyritro.meetingplanner.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.data.MeetingContract.MeetingEntry;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.QueryParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data container for meeting-, and utility methods having to do with a meeting.
 */
public class Meeting {

    private long rowId;
    private long createdTime;
    private int duration;
    private String note;
    private String places;
    private long time;
    private String title;
    private int rating;

    public Meeting(){

    }

    /**
     * Each column is found by name, so the cursor must contain all eight MeetingEntry columns, as
     * MeetingEntry.PROJECTION provides. A missing column makes getColumnIndex return -1.
     */
    public Meeting(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndex(MeetingEntry._ID));
        createdTime = cursor.getLong(cursor.getColumnIndex(MeetingEntry.COLUMN_CREATED));
        duration = cursor.getInt(cursor.getColumnIndex(MeetingEntry.COLUMN_DURATION));
        note = cursor.getString(cursor.getColumnIndex(MeetingEntry.COLUMN_NOTE));
        places = cursor.getString(cursor.getColumnIndex(MeetingEntry.COLUMN_PLACES));
        time = cursor.getLong(cursor.getColumnIndex(MeetingEntry.COLUMN_TIME));
        title = cursor.getString(cursor.getColumnIndex(MeetingEntry.COLUMN_TITLE));
        rating = cursor.getInt(cursor.getColumnIndex(MeetingEntry.COLUMN_RATING));
    }

    /**
     * The row id is left out so that an insert lets SQLite assign it. createdTime is always put,
     * so the column's CURRENT_TIMESTAMP default applies only to rows written without this method.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put(MeetingEntry.COLUMN_CREATED, createdTime);
        values.put(MeetingEntry.COLUMN_DURATION, duration);
        values.put(MeetingEntry.COLUMN_NOTE, note);
        values.put(MeetingEntry.COLUMN_PLACES, places);
        values.put(MeetingEntry.COLUMN_TIME, time);
        values.put(MeetingEntry.COLUMN_TITLE, title);
        values.put(MeetingEntry.COLUMN_RATING, rating);

        return values;
    }

    public String getTimeSummary(Context context){
        PlaceRecord entry = PlaceSearch.getInstance().getEntry(getPrimaryPlaceId());
        long start = getTime();
        // Duration counts quarter hours. A duration of 6 puts the end at time plus 6 *
        // DateUtils.QUARTER_HOUR_SECONDS, so time must be in the same unit as that constant.
        long end = getTime() + (getDuration() * DateUtils.QUARTER_HOUR_SECONDS);
        String startText = DateUtils.formatTimeOfDay(
                start,
                getPrimaryPlaceId(),
                AppPreferences.isUse24HourClock(context),
                true,
                false
        );
        String endText = DateUtils.formatTimeOfDay(
                end,
                getPrimaryPlaceId(),
                AppPreferences.isUse24HourClock(context),
                true,
                false
        );

        // The place name shown is that of the primary place, the first entry in places.
        return String.format("%s - %s %s " + context.getString(R.string.meeting_item_time), startText, endText, entry.getName());
    }

    public String formatFullDate(int placeId){
        return DateUtils.formatFullDate(getTime(), placeId);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCreated(long created) {
        this.createdTime = created;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId(){
        return rowId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public int getDuration() {
        return duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Integer> getPlaceIds(){
        ArrayList<Integer> entries = new ArrayList<>();

        // places must not be null. An empty string returns an empty list without parsing.
        if(places.equals(""))
            return entries;

        // Ids come out in the map's iteration order, which for the LinkedHashMap result is the
        // order they appear in places.
        Map<Integer, String> map = QueryParams.parseQueryString(places);
        for(Integer id : map.keySet()){
            entries.add(id);
        }

        return entries;
    }

    public String getPlaceNames(){
        if(places.equals(""))
            return "";

        Map<Integer, String> map = QueryParams.parseQueryString(places);

        StringBuilder sb = new StringBuilder();
        // i counts the entries so that no separator follows the last name. Names Paris and Tokyo
        // give "Paris, Tokyo", and a single name gives no comma.
        int i = 0;
        for(String name : map.values()){
            sb.append(name);
            if(i < map.size() - 1)
                sb.append(", ");
            i++;
        }
        return sb.toString();
    }

    public LinkedHashMap<Integer, String> getPlaceMap(){
        // Unlike getPlaceIds and getPlaceNames, an empty places string yields null here, and
        // getPrimaryPlaceId checks for that.
        if(places.equals(""))
            return null;

        return QueryParams.parseQueryString(places);
    }

    public String getDateAndTime(){
        PlaceRecord entry = PlaceSearch.getInstance().getEntry(getPrimaryPlaceId());
        String month = DateUtils.getMonthAbbreviation(getTime(), getPrimaryPlaceId());
        // The month is looked up by place id and the day by the record's zone id. The result has
        // the month abbreviation on the first line and the day of the month on the second.
        String day = String.valueOf(DateUtils.getDayOfMonth(getTime(), entry.getZoneId()));

        return month + "\n" + day;
    }

    public int getHourOfDay(){
        PlaceRecord entry = PlaceSearch.getInstance().getEntry(getPrimaryPlaceId());
        // The time is first converted to the place's local epoch seconds, then passed with the
        // zone offset to DateUtils.getHour.
        return DateUtils.getHour(DateUtils.getLocalEpochSeconds(getTime(), getPrimaryPlaceId()), entry.getTimeZone().getOffset());
    }

    public int getPrimaryPlaceId() {
        Map<Integer, String> map = getPlaceMap();
        // The primary place is the first key in insertion order. 0 is returned when places is
        // empty.
        return map != null && map.size() > 0 ? map.entrySet().iterator().next().getKey() : 0;
    }
}
