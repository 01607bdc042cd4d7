/*
 * Tests ZoneDstFlags rather than ZoneFlags, so it implements PlaceFilter directly. It passes a
 * record when hasBit1 is set.
 */
package com.cyritro.places.search.filter;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.zone.flags.ZoneDstFlags;

public class ValidFilter implements PlaceFilter {
    @Override
    public boolean matches(PlaceRecord entry) {
        ZoneDstFlags zoneFlags = new ZoneDstFlags(entry);
        return zoneFlags.hasBit1();
    }
}
