package com.cyritro.zone.flags;

import com.cyritro.tz.lib.core.zone.record.ZoneRecord;

public class ZoneDstFlags
{
    private ZoneRecord source;

    public ZoneDstFlags(ZoneRecord source)
    {
        this.source = source;
    }

    /**
     * Reads the record's extra flag word, not the word ZoneFlags tests.
     */
    public int getFlags() { return source.getExtraFlags(); }

    public boolean hasBit1() { return (getFlags() & 0x1) != 0; }
}
