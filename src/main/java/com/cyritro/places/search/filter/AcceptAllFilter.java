/*
 * Passes every record. Used when no filter, or an unknown filter id, is given.
 */
package com.cyritro.places.search.filter;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;

public class AcceptAllFilter implements PlaceFilter {
    @Override
    public boolean matches(PlaceRecord entry) {
        return true;
    }
}
