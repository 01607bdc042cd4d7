/*
 * Applies the shared query pattern to the name. The name always counts as present, so it is always
 * tested.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

class NameMatcher extends FieldMatcher {

    public NameMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    protected boolean hasField(PlaceItem item) {
        return true;
    }

    @Override
    protected String getField(PlaceItem item) {
        return item.getName();
    }
}
