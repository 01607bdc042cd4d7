/*
 * Applies the shared query pattern to a PlaceItem's state. Items without a state never match.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

public class StateMatcher extends FieldMatcher {

    public StateMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    protected boolean hasField(PlaceItem item) {
        return item.hasState();
    }

    @Override
    protected String getField(PlaceItem item) {
        return item.getState();
    }
}
