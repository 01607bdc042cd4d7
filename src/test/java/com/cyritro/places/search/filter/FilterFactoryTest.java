/*
 * Checks the filters FilterFactory returns by id against sets built separately. filtered runs a
 * search with the filter and collects name/country. byZone applies a java.time predicate to the
 * zone of each place 1 to 48. Zone filters are compared with java.time's view of 2026, and place
 * filters with fixed lists.
 */
package com.cyritro.places.search.filter;

import static org.junit.Assert.assertEquals;

import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.PlaceSearchTest;
import com.cyritro.places.search.match.PlaceItem;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Each filter of FilterFactory selects the places whose data carries its flag.
 */
public class FilterFactoryTest {

    /**
     * Standard offsets are read at the window's start, and only transitions before its end count.
     */
    static final Instant YEAR_START = Instant.parse("2026-01-01T00:00:00Z");
    static final Instant YEAR_END = Instant.parse("2027-01-01T00:00:00Z");

    static Set<String> filtered(int id) throws Exception {
        // A sorted set ignores result order in the comparison, and a failure lists the names
        // alphabetically.
        Set<String> names = new TreeSet<>();
        PlaceSearch.getInstance().search(results -> {
            for (PlaceItem item : results) {
                names.add(item.getName() + "/" + item.getCountry());
            }
        }, FilterFactory.getInstance().filterFor(id));
        return names;
    }

    /** The places whose zone, by java.time, passes the test. */
    static Set<String> byZone(Predicate<ZoneRules> test) {
        Set<String> names = new TreeSet<>();
        for (int id = 1; id <= 48; id++) {
            PlaceRecord place = PlaceSearch.getInstance().getEntry(id);
            // getCountryRef must be non-null for ids 1 to 48, unlike record 0.
            if (test.test(ZoneId.of(place.getTimeZone().getZoneId()).getRules())) {
                names.add(place.getName() + "/" + place.getCountryRef().getCountry());
            }
        }
        return names;
    }

    static int std(ZoneRules rules) {
        // In seconds; for example, +05:30 gives 19800, which leaves 1800 when divided by 3600.
        return rules.getStandardOffset(YEAR_START).getTotalSeconds();
    }

    @Test
    public void zoneFlagsMatchJavaTime() throws Exception {
        // In the filter 10 check below, a zone with no transitions gets null from nextTransition
        // and fails the first half of the test.
        PlaceSearchTest.open(1);
        // 10: the zone changes to or from daylight saving time in 2026
        assertEquals(byZone(r -> r.nextTransition(YEAR_START) != null
                && r.nextTransition(YEAR_START).getInstant().isBefore(YEAR_END)), filtered(10));
        assertEquals(byZone(r -> std(r) % 3600 != 0), filtered(50));
        assertEquals(byZone(r -> std(r) > 0), filtered(60));
        // Zones at offset 0 fall into neither 60 nor 70.
        assertEquals(byZone(r -> std(r) < 0), filtered(70));
        // Fixing the count stops an empty filter and an empty byZone set from passing together.
        assertEquals(5, filtered(50).size());
    }

    @Test
    public void placeFlagsSelectCapitalsAndTheSouth() throws Exception {
        PlaceSearchTest.open(1);
        assertEquals(new TreeSet<>(Arrays.asList("Beijing/China", "Berlin/Germany", "Buenos Aires/Argentina",
                "Cairo/Egypt", "Canberra/Australia", "Kathmandu/Nepal", "London/United Kingdom", "Madrid/Spain",
                "Mexico City/Mexico", "Moscow/Russia", "Nairobi/Kenya", "New Delhi/India", "Oslo/Norway",
                "Paris/France", "Santiago/Chile", "Singapore/Singapore", "Tokyo/Japan", "Vienna/Austria",
                "Wellington/New Zealand")), filtered(20));
        assertEquals(new TreeSet<>(Arrays.asList("Adelaide/Australia", "Auckland/New Zealand",
                "Brisbane/Australia", "Buenos Aires/Argentina", "Canberra/Australia", "Cape Town/South Africa",
                "Johannesburg/South Africa", "Melbourne/Australia", "Nairobi/Kenya", "Newcastle/Australia",
                "Perth/Australia", "Rio de Janeiro/Brazil", "Santiago/Chile", "Sydney/Australia",
                "São Paulo/Brazil", "Wellington/New Zealand")), filtered(40));
        assertEquals(23, filtered(30).size());
        // Filter 0 lets all 48 places through.
        assertEquals(48, filtered(0).size());
    }
}
