/*
 * Loads a place record file and a zone rule file from streams, then answers name searches over the
 * places. A search walks the records from index 1 up to getCount(). Each record goes through a
 * PlaceFilter and is converted to a PlaceItem. When a query is given, the item is kept only if a
 * PlaceMatcher built from the query and the SearchOptions accepts it. The kept items are sorted by
 * name and handed to a SearchListener. The last object built by open is held in a static field for
 * getInstance, and loadUpdate can later replace the zone rules.
 */
package com.cyritro.places.search;

import com.cyritro.binfile.BinFileException;
import com.cyritro.binfile.Date2;
import com.cyritro.binfile.Translations;
import com.cyritro.sdk.lib.places.zone.records.CountryRef;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.sdk.lib.places.zone.records.RecordFile;
import com.cyritro.sdk.lib.places.zone.records.StateRef;
import com.cyritro.sdk.lib.places.zone.records.ZoneEntry;
import com.cyritro.places.search.filter.AcceptAllFilter;
import com.cyritro.places.search.filter.PlaceFilter;
import com.cyritro.places.search.match.PlaceItem;
import com.cyritro.places.search.match.PlaceMatcher;
import com.cyritro.places.search.match.SearchOptions;
import com.cyritro.zone.model.Zone;
import com.cyritro.zone.model.ZoneRules;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceSearch {

    private RecordFile index;
    private ZoneRules zoneRules;

    /**
     * Null until open first succeeds. A failed open leaves the previous value in place.
     */
    private static PlaceSearch instance;

    public static PlaceSearch getInstance() {
        return instance;
    }

    public static PlaceSearch open(InputStream placeData, InputStream zoneData, int translationId) throws BinFileException {
        return open(placeData, zoneData, translationId, null);
    }

    /**
     * If construction throws, the exception propagates after onStart has run, so onFinish is not
     * called.
     */
    public static PlaceSearch open(InputStream placeData, InputStream zoneData, int translationId, LoadListener listener)
            throws BinFileException {

        if (listener != null) {
            listener.onStart();
        }
        instance = new PlaceSearch(placeData, zoneData, translationId);

        if (listener != null) {
            listener.onFinish();
        }
        return instance;
    }

    private PlaceSearch(InputStream placeData, InputStream zoneData, int translationId) throws BinFileException {
        Translations.setDefaultId(translationId);
        index = new RecordFile(placeData);
        zoneRules = new ZoneRules(zoneData);
    }

    /**
     * Prints day/month/year without zero padding, so day 3 and month 7 come out as 3/7/ followed
     * by the year.
     */
    private String formatDate(Date2 dataDate) {
        return String.format("%d/%d/%d", dataDate.getDay(), dataDate.getMonth(), dataDate.getYear());
    }

    /**
     * Used when there is no query: every record that passes the filter is converted, and no text
     * matching is done.
     */
    private List<PlaceItem> collectPlaces(PlaceFilter filter) {
        List<PlaceItem> searchResults = new ArrayList<PlaceItem>();
        for (int i = 1; i < index.getCount(); i++) {
            PlaceRecord record = index.getRecord(i);
            if (filter.matches(record)) {
                searchResults.add(toPlace(record));
            }
        }
        return searchResults;
    }

    private List<PlaceItem> selectPlaces(PlaceFilter filter, SearchOptions options, String query) {
        if (query == null) {
            return collectPlaces(filter);
        } else {
            return filterPlaces(filter, options, query);
        }
    }

    /**
     * Copies the id and name, then sets each optional field only when the record supplies a
     * non-null value. PlaceItem's has methods therefore report which fields were present.
     */
    private PlaceItem toPlace(PlaceRecord record) {
        int id = record.getId();
        String name = record.getName();
        PlaceItem item = new PlaceItem(id, name);

        CountryRef countryDetails = record.getCountryRef();
        if (countryDetails != null) {
            item.setCountry(countryDetails.getCountry());
        }

        String iso = record.getIso();
        if (iso != null) {
            item.setIso(iso);
        }

        StateRef stateDetails = record.getStateRef();
        if (stateDetails != null) {
            item.setState(stateDetails.getState());
        }

        String otherName = record.getOtherName();
        if (otherName != null) {
            item.setOtherName(otherName);
        }

        return item;
    }

    /**
     * The matcher is built once per search, so the query pattern is compiled once. The record
     * filter runs before conversion, so rejected records never become PlaceItem objects.
     */
    private List<PlaceItem> filterPlaces(PlaceFilter filter, SearchOptions options, String query) {
        List<PlaceItem> searchResults = new ArrayList<PlaceItem>();
        PlaceMatcher matcher = new PlaceMatcher(query, options);
        for (int i = 1; i < index.getCount(); i++) {
            PlaceRecord record = index.getRecord(i);
            if (filter.matches(record)) {
                PlaceItem item = toPlace(record);
                if (matcher.matches(item)) {
                    searchResults.add(item);
                }
            }
        }
        return searchResults;
    }

    public PlaceRecord getEntry(int id) {
        return index.getRecord(id);
    }

    /**
     * Zone entries come from the place record file, not from zoneRules, so loadUpdate does not
     * change what this returns.
     */
    public ZoneEntry getRecordFor(PlaceRecord record) {
        return getRecordAt(record.getZoneIndex());
    }

    public ZoneEntry getRecordAt(int zoneIndex) {
        return index.getZoneEntry(zoneIndex);
    }

    /**
     * Reads the current zoneRules, which loadUpdate may replace.
     */
    public Zone lookup(String zoneName) {
        return zoneRules.getZone(zoneName);
    }

    public void search(SearchListener listener) throws BinFileException {
        search(listener, null);
    }

    public void search(SearchListener listener, PlaceFilter filter) throws BinFileException {
        search(listener, filter, null);
    }

    /**
     * Runs synchronously: the listener gets the results, even an empty list, before this returns.
     * A null filter passes every record, and null options mean name and other-name matching. A
     * null name returns every filtered record.
     */
    public void search(SearchListener listener, PlaceFilter filter, SearchOptions options, String name) throws BinFileException {

        if (listener == null) {
            throw new BinFileException("FacadeListener is null - Please add a valid FacadeListener callback");
        }
        if (filter == null) {
            filter = new AcceptAllFilter();
        }
        if (options == null) {
            options = new SearchOptions();
        }

        // With the literal option, the name goes through the index's translateName first. A null
        // translation keeps the name as given.
        if (name != null) {
            if (options.getLiteral()) {
                String translated = index.translateName(name);
                if (translated != null) {
                    name = translated;
                }
            }
        }

        List<PlaceItem> results = selectPlaces(filter, options, name);
        // Collections.sort is stable, so places with equal names stay in record order.
        Collections.sort(results);
        listener.onResults(results);
    }


    public void search(SearchListener listener, PlaceFilter filter, String name) throws BinFileException {
        search(listener, filter, null, name);
    }

    public boolean loadUpdate(InputStream zoneData) throws BinFileException {
        return loadUpdate(zoneData, false);
    }

    public boolean loadUpdate(InputStream zoneData, boolean force) throws BinFileException {
        // The update is built before any comparison, so a stream that fails to load throws and
        // leaves the current rules untouched.
        ZoneRules updates = new ZoneRules(zoneData);
        //only take the update if it is newer, unless forced
        if (force || updates.getHeader().getVersion() > zoneRules.getHeader().getVersion()){
            zoneRules = updates;

            return true;
        } else {
            return false;
        }
    }

    public int getCount() {
        // Returns the version field of the place file header, the counterpart of getUpdateCount
        // for the zone rules.
        return index.getHeader().getVersion();
    }

    public String getDataDate() {
        return formatDate(index.getHeader().getUpdateTime());
    }

    public int getUpdateCount() {
        return zoneRules.getHeader().getVersion();
    }

    public String getUpdateDate() {
        return formatDate(zoneRules.getHeader().getUpdateTime());
    }
}
