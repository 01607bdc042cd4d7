package com.cyritro.sdk.lib.places.zone.records;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.FilePosition;

/**
 * A time zone of the places database, shared by its places.
 */
public class ZoneEntry
{
    private String zoneId;
    private String offset;

    public ZoneEntry(BinFile file, FilePosition posn)
    {
        zoneId = file.readStringRefAdvance(posn);
        offset = file.readStringRefAdvance(posn);
    }

    /**
     * A tz id such as "Europe/Oslo", known to ZoneRules.getZone and java.util.TimeZone.
     */
    public String getZoneId() { return zoneId; }

    /**
     * The standard offset from UTC as text, e.g. "+01:00" or "-03:30".
     */
    public String getOffset() { return offset; }
}
