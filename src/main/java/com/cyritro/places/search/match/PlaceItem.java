/*
 * Search result for one place. It holds the required id and name and optional other-name, country,
 * ISO and state fields, where null means absent. Items sort by name. PlaceSearch fills them from
 * records, and the field matchers read them.
 */
package com.cyritro.places.search.match;

public class PlaceItem implements Comparable {

    private int id;
    private String name;
    private String otherName;
    private String country;
    private String iso;
    private String state;

    public PlaceItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasOtherName() {
        return otherName != null;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getCountry() {
        return country;
    }

    public boolean hasCountry() {
        return country != null;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public boolean hasIso() {
        return iso != null;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getState() {
        return state;
    }

    public boolean hasState() {
        return state != null;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Uses String.compareTo, which is case-sensitive by UTF-16 code unit, so "Zurich" sorts before
     * "aachen". The names must not be null.
     */
    public int compareByName(PlaceItem place){
        return this.getName().compareTo(place.getName());
    }

    @Override
    public int compareTo(Object place) {
        return compareByName((PlaceItem)place);
    }

    @Override
    public String toString() {
        // Absent optional fields print as null.
        return String.format("PlaceItem id='%d', name='%s', otherName='%s', state='%s', country='%s', ISO='%s'",
                getId(), getName(), getOtherName(), getState(), getCountry(), getIso());
    }
}
