/*
 * Base for filters that test the ZoneFlags built from a record. Each call builds new flags and
 * delegates to the abstract flag test.
 */
package com.cyritro.places.search.filter;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.zone.flags.ZoneFlags;

public abstract class EntryFilterBase implements PlaceFilter {

    protected abstract boolean matches(ZoneFlags flags);

    @Override
    public boolean matches(PlaceRecord entry) {
        ZoneFlags zoneFlags = new ZoneFlags(entry);
        return matches(zoneFlags);
    }
}
