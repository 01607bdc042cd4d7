/*
 * Applies the shared query pattern to a PlaceItem's other name. Items without one never match.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

class OtherNameMatcher extends FieldMatcher {

    public OtherNameMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    protected boolean hasField(PlaceItem item) {
        return item.hasOtherName();
    }

    @Override
    protected String getField(PlaceItem item) {
        return item.getOtherName();
    }
}
