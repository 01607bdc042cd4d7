/*
 * Base for the per-field matchers: subclasses say whether a PlaceItem has a field and supply its
 * text. The shared pattern must then match that whole text.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

abstract class FieldMatcher {

    protected Pattern pattern;

    public FieldMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    protected abstract boolean hasField(PlaceItem item);
    protected abstract String getField(PlaceItem item);

    /**
     * An absent field counts as no match, so getField is only read when hasField is true. The
     * pattern must match the entire string, which is why PlaceMatcher wraps the query in .*.
     */
    public boolean matches(PlaceItem item) {

        if (hasField(item)) {
            String field = PatternUtils.identity(getField(item));
            return pattern.matcher(field).matches();
        }

        return false;
    }
}
