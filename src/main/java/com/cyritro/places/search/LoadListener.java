/*
 * Callbacks that PlaceSearch.open fires just before and just after it loads the data streams.
 */
package com.cyritro.places.search;

public interface LoadListener {
    void onStart();
    void onFinish();
}
