/*
 * Wraps a place record and exposes its extra flags value, with a test for its lowest bit.
 */
package com.cyritro.zone.flags;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;

public class ZoneDstFlags
{
    private PlaceRecord source;

    public ZoneDstFlags(PlaceRecord source)
    {
        this.source = source;
    }

    public int getFlags() { return source.getExtraFlags(); }

    public boolean hasBit1() { return (getFlags() & 0x1) != 0; }
}
