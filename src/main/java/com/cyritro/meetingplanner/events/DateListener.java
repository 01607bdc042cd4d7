/*
 * Callback that receives a chosen date as year, month and day.
 */
package com.cyritro.meetingplanner.events;

public interface DateListener {
    public void onDateSet(int year, int month, int day);
}
