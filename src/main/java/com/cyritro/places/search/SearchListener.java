/*
 * Receives the name-sorted result list from PlaceSearch.search, called on the searching thread.
 */
package com.cyritro.places.search;

import com.cyritro.places.search.match.PlaceItem;

import java.util.List;

public interface SearchListener {
    void onResults(List<PlaceItem> results);
}
