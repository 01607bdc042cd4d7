/*
 * Maps filter ids 10 to 70 in steps of ten to the flag and validity filters. Any other id,
 * including zero or a negative value, yields AcceptAllFilter, so an unknown id never fails. The
 * factory itself is a lazily created singleton.
 */
package com.cyritro.places.search.filter;

public class FilterFactory {

    private static FilterFactory instance;

    public static FilterFactory getInstance() {
        if (instance == null) {
            instance = new FilterFactory();
        }

        return instance;
    }

    private FilterFactory() {}

    /**
     * Each call returns a new filter object, so callers never share filter state.
     */
    public PlaceFilter filterFor(int id) {
        PlaceFilter filter;

        switch (id) {

            case 10:
                filter = new ValidFilter();
                break;

            case 20:
                filter = new PrimaryFlagFilter();
                break;

            case 30:
                filter = new SecondaryFlagFilter();
                break;

            case 40:
                filter = new TertiaryFlagFilter();
                break;

            case 50:
                filter = new QuaternaryFlagFilter();
                break;

            case 60:
                filter = new FifthFlagFilter();
                break;

            case 70:
                filter = new SixthFlagFilter();
                break;

            default:
                filter = new AcceptAllFilter();
                break;
        }

        return filter;
    }
}
