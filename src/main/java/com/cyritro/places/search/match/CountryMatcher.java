/*
 * Applies the shared query pattern to a PlaceItem's country. Items without a country never match.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

public class CountryMatcher extends FieldMatcher {

    public CountryMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    protected boolean hasField(PlaceItem item) {
        return item.hasCountry();
    }

    @Override
    protected String getField(PlaceItem item) {
        return item.getCountry();
    }


}
