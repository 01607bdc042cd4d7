/*
 * Maps a local hour of day to a color resource id from ResourceIds, with one method each for the
 * cell, past-cell, icon, line, border and shadow colors. Every method tests the hour against the
 * same public static ranges in the same order (day, then work, then night), so the later test wins
 * wherever ranges overlap. The night range wraps past midnight, so it is tested with "or".
 * getColorForTime adds a time check on top of the hour check to choose between the normal and past
 * palettes.
 */
package com.cyritro.meetingplanner.display;

import android.content.Context;

import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.ResourceIds;

public class HourColors {
    private static HourColors instance;
    private static Context appContext;

    /**
     * All bounds are inclusive hours and are public, so changing them here changes every color
     * method at once.
     */
    public static int nightStart = 21;
    public static int nightEnd = 6;
    public static int dayStart = 6;
    public static int dayEnd = 21;
    public static int workStart = 9;
    public static int workEnd = 17;

    private HourColors() {
    }

    public static HourColors getInstance(Context c) {
        if (instance == null) {
            instance = new HourColors();
        }
        appContext = c;
        return instance;
    }

    /**
     * Hour 18 is inside the day range only, so it gives dayColor; hour 9 is day and then work, so
     * work wins; hour 6 or 21 is day but then matches the night test, which runs last, so it gives
     * nightColor.
     */
    public int getColorForHour(int hour) {
        int result = ResourceIds.workColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.dayColor;
        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.workColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.nightColor;
        return result;
    }

    // Hours that ended more than an hour ago use the alternate colors
    public int getColorForTime(int hour, long time) {
        // time is in epoch seconds, so the current time is reduced to seconds too; with time at
        // 10:00 and now at 11:30, 10:00 plus one hour is earlier than now, so the past palette is
        // used.
        long nowTime = System.currentTimeMillis() / 1000;
        if ((time + DateUtils.HOUR_SECONDS) < nowTime) {
            return getAltColorForHour(hour);
        } else {
            return getColorForHour(hour);
        }
    }

    /**
     * Same range order as getColorForHour, returning the past variants of each color.
     */
    public int getAltColorForHour(int hour) {
        int result = ResourceIds.pastWorkColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.pastDayColor;
        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.pastWorkColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.pastNightColor;
        return result;
    }

    /**
     * Hours outside the work and night ranges keep the day icon color; the same pattern holds for
     * the line, border and shadow methods below.
     */
    public int getIconColorForHour(int hour) {
        int result = ResourceIds.dayIconColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.dayIconColor;

        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.workIconColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.nightIconColor;
        return result;
    }

    public int getLineColorForHour(int hour) {
        int result = ResourceIds.dayLineColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.dayLineColor;

        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.workLineColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.nightLineColor;
        return result;
    }

    public int getBorderColorForHour(int hour) {
        int result = ResourceIds.dayBorderColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.dayBorderColor;

        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.workBorderColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.nightBorderColor;
        return result;
    }

    public int getShadowColorForHour(int hour) {
        int result = ResourceIds.dayShadowColor;
        if (hour >= dayStart && hour <= dayEnd)
            result = ResourceIds.dayShadowColor;

        if (hour >= workStart && hour <= workEnd)
            result = ResourceIds.workShadowColor;
        if (hour >= nightStart || hour <= nightEnd)
            result = ResourceIds.nightShadowColor;
        return result;
    }

}
