/*
 * Wraps a place record and reads its flags value on every call, so nothing is cached here.
 */
package com.cyritro.zone.flags;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;

public class ZoneFlags
{
    private PlaceRecord source;

    public ZoneFlags(PlaceRecord source)
    {
        this.source = source;
    }

    public int getFlags() { return source.getFlags(); }

    /**
     * Each test masks one bit and is true only when that bit is set; all other bits are ignored.
     */
    public boolean hasBit1() { return (getFlags() & 0x1) == 0x1; }
    public boolean hasBit2() { return (getFlags() & 0x2) == 0x2; }
    public boolean hasBit4() { return (getFlags() & 0x4) == 0x4; }
    public boolean hasBit20() { return (getFlags() & 0x20) == 0x20; }
    public boolean hasBit40() { return (getFlags() & 0x40) == 0x40; }
    public boolean hasBit100() { return (getFlags() & 0x100) == 0x100; }
}
