package com.cyritro.lib.tz.core.calc;

import com.cyritro.binfile.Date2;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.zone.model.ZoneTransition;

/**
 * The local time of a place at a UTC date and time, from the place's zone.
 */
public class LocalTimeCalculator
{
    private ZoneTransition localTime;

    public LocalTimeCalculator(PlaceRecord place, Date2 utcDate)
    {
        localTime = place.getZone().getOffsetAt(utcDate);
    }

    /**
     * Its getTime() is the local date and time.
     */
    public ZoneTransition getLocalTime()
    {
        return localTime;
    }

    /**
     * The zone abbreviation in effect, e.g. "CEST".
     */
    public String getZoneName()
    {
        return localTime.getDisplayName();
    }
}
