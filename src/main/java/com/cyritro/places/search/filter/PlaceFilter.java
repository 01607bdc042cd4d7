/*
 * Predicate on raw place records, applied before records become PlaceItem objects.
 */
package com.cyritro.places.search.filter;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;

public interface PlaceFilter {
    boolean matches(PlaceRecord entry);
}
