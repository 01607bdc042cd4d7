/*
 * Decides whether a PlaceItem fits a text query. The query is compiled once into a
 * case-insensitive substring pattern. A field matcher is built for each field enabled in the
 * SearchOptions, and an item matches if any one of them matches.
 */
package com.cyritro.places.search.match;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class PlaceMatcher {
    private List<FieldMatcher> filters;
    private Pattern pattern;

    public PlaceMatcher(String querytext, SearchOptions options) {
        pattern = compilePattern(querytext);
        buildFilters(pattern, options);
    }

    /**
     * Trims the query, quotes it literally and wraps it in .* so a whole-string match acts as a
     * substring test. For example, " san " becomes san and matches "Santiago" and "Lausanne". An
     * empty query matches any present field.
     */
    private Pattern compilePattern(String querytext) {
        int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        String query = querytext.trim();
        query = PatternUtils.identity(query);
        query = PatternUtils.quote(query);
        return Pattern.compile(".*" + query + ".*", flags);
    }

    /**
     * If every field option is false, the list stays empty and matches rejects every item.
     */
    private void buildFilters(Pattern pattern, SearchOptions options) {

        filters = new LinkedList<FieldMatcher>();

        if (options.getName()) filters.add(new NameMatcher(pattern));
        if (options.getOtherName()) filters.add(new OtherNameMatcher(pattern));

        if (options.getCountry()) filters.add(new CountryMatcher(pattern));
        if (options.getIso()) filters.add(new IsoMatcher(pattern));

        if (options.getState()) filters.add(new StateMatcher(pattern));
    }

    public boolean matches(PlaceItem item) {
        for (FieldMatcher filter : filters) {
            if (filter.matches(item)) {
                return true;
            }
        }
        return false;
    }
}
