/*
 * Applies the shared query pattern to a PlaceItem's ISO value. Items without one never match.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

public class IsoMatcher extends FieldMatcher {

    public IsoMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    protected boolean hasField(PlaceItem item) {
        return item.hasIso();
    }

    @Override
    protected String getField(PlaceItem item) {
        return item.getIso();
    }
}
