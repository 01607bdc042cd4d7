/*
 * Flags that choose which PlaceItem fields PlaceMatcher tests against the query. The literal flag
 * makes PlaceSearch.search translate the query through the index before matching. Flags are read
 * once per search, when the matcher is built.
 */
package com.cyritro.places.search.match;

public class SearchOptions {

    private boolean name;
    private boolean otherName;
    private boolean country;
    private boolean iso;
    private boolean state;
    private boolean literal;

    /**
     * Defaults enable the name and other name. Country, ISO, state and literal are off.
     */
    public SearchOptions() {
        setDefaults();
    }

    /**
     * Sets every flag, literal included, to the same value. With false, no field matcher is built,
     * so a text search finds nothing.
     */
    public SearchOptions(boolean matchAll) {
        setAll(matchAll);
    }

    private void setDefaults() {
        setName(true);
        setLiteral(false);
        setCountry(false);
        setIso(false);
        setOtherName(true);
        setState(false);
    }

    private  void setAll(boolean value) {
        setName(value);
        setLiteral(value);
        setCountry(value);
        setIso(value);
        setOtherName(value);
        setState(value);
    }

    public void setName(boolean name) {
        this.name = name;
    }

    public boolean getName() {
        return this.name;
    }

    public void setCountry(boolean country) {
        this.country = country;
    }

    public boolean getCountry() {
        return this.country;
    }

    public void setIso(boolean iso) {
        this.iso = iso;
    }

    public boolean getIso() {
        return this.iso;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return this.state;
    }

    /**
     * Only consulted when a search has a non-null name.
     */
    public void setLiteral(boolean literal) {
        this.literal = literal;
    }

    public boolean getLiteral() {
        return this.literal;
    }

    public void setOtherName(boolean other) {
        this.otherName = other;
    }

    public boolean getOtherName() {
        return this.otherName;
    }
}
