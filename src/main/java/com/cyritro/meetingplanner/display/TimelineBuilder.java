/*
 * Builds the per-place rows of an hour-by-hour timeline from a query string of place ids. Each
 * public method reparses the query string and walks the parsed map's key set, producing city
 * names, ids, formatted hour labels, or local hours of day. The label and hour methods first round
 * both range ends down to the whole hour, then step forward one hour at a time over the requested
 * days plus extraDays. appContext is set by getInstance and is read for the 24-hour clock
 * preference when labels are formatted.
 */
package com.cyritro.meetingplanner.display;

import android.content.Context;

import com.cyritro.places.search.PlaceSearch;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateTimeUtils;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.QueryParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class TimelineBuilder {
    private static TimelineBuilder instance;
    private static Context appContext;
    // Days added to the requested range so the timeline runs past its end
    private static int extraDays = 3;

    private TimelineBuilder() {
    }

    /**
     * Works in seconds: it scales up to milliseconds for Calendar, zeroes minutes and seconds in
     * the default time zone, then scales back down.
     */
    private long truncateToHour(long gmttime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(gmttime * 1000);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return cal.getTimeInMillis() / 1000;
    }

    public static TimelineBuilder getInstance(Context c) {
        if (instance == null) {
            instance = new TimelineBuilder();
        }
        appContext = c;
        return instance;
    }

    private ArrayList<String[]> buildTimeStrings(Map<Integer, String> places, long startTime, long endTime) {
        ArrayList<String[]> result = new ArrayList<String[]>();
        // Whole days between start and end, with integer division dropping any partial day, plus
        // extraDays; a range of 2 days gives 5.
        int duration = (int) ((endTime - startTime) / DateUtils.DAY_SECONDS) + extraDays;
        for (int i : places.keySet()) {
            // Slot 0 is the start hour and slots 1 to duration * HOURS_PER_DAY each add one hour,
            // so a 5-day duration gives 5 * HOURS_PER_DAY + 1 entries.
            String[] placetimes = new String[(duration * DateUtils.HOURS_PER_DAY) + 1];
            placetimes[0] = DateUtils.formatTimeOfDay(startTime, i, AppPreferences.isUse24HourClock(appContext), false, true);
            long currentTime = startTime;
            for (int t = 1; t <= (duration * DateUtils.HOURS_PER_DAY); t++) {
                currentTime += DateUtils.HOUR_SECONDS;
                placetimes[t] = DateUtils.formatTimeOfDay(currentTime, i, AppPreferences.isUse24HourClock(appContext), false, true);
            }
            result.add(placetimes);
        }
        return result;
    }

    /**
     * Uses the same sizing and hourly stepping as buildTimeStrings, but each entry is the place's
     * local hour of day (0 to 23), not a color id.
     */
    private ArrayList<int[]> buildColorRows(Map<Integer, String> places, long startTime, long endTime) {
        ArrayList<int[]> result = new ArrayList<int[]>();
        int duration = (int) ((endTime - startTime) / DateUtils.DAY_SECONDS) + extraDays;
        for (int i : places.keySet()) {
            int[] placecolors = new int[(duration * DateUtils.HOURS_PER_DAY) + 1];
            // getLocalDateTime takes milliseconds, so the seconds value is scaled by 1000L.
            placecolors[0] = DateTimeUtils.getLocalDateTime(i, startTime * 1000L).getHour();
            long currentTime = startTime;
            for (int t = 1; t <= (duration * DateUtils.HOURS_PER_DAY); t++) {
                currentTime += DateUtils.HOUR_SECONDS;
                placecolors[t] = DateTimeUtils.getLocalDateTime(i, currentTime * 1000L).getHour();
            }
            result.add(placecolors);
        }
        return result;
    }

    /**
     * Names come from PlaceSearch in the key-set order of the parsed query map.
     */
    public ArrayList<String> getCityNames(String queryParams) {
        ArrayList<String> result = new ArrayList<String>();
        Map<Integer, String> places = QueryParams.parseQueryString(queryParams);
        for (int i : places.keySet()) {
            result.add(PlaceSearch.getInstance().getEntry(i).getName());
        }
        return result;
    }

    /**
     * startTime and endTime are epoch seconds; rows follow the key-set order of the parsed map.
     */
    public ArrayList<String[]> getTimeStrings(String queryParams, long startTime, long endTime) {
        Map<Integer, String> places = QueryParams.parseQueryString(queryParams);
        long truncatedStartTime = truncateToHour(startTime);
        long truncatedEndTime = truncateToHour(endTime);
        return buildTimeStrings(places, truncatedStartTime, truncatedEndTime);
    }

    public ArrayList<Integer> getCityIds(String queryParams) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        Map<Integer, String> places = QueryParams.parseQueryString(queryParams);
        for (int i : places.keySet()) {
            result.add(i);
        }
        return result;
    }

    public ArrayList<int[]> getColorRows(String queryParams, long startTime, long endTime) {
        Map<Integer, String> places = QueryParams.parseQueryString(queryParams);
        long truncatedStartTime = truncateToHour(startTime);
        long truncatedEndTime = truncateToHour(endTime);
        return buildColorRows(places, truncatedStartTime, truncatedEndTime);
    }
}
