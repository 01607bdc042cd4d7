/*
 * Checks zone abbreviations across daylight saving time, comparing two readings per place that
 * differ only in the month.
 */
package com.cyritro.lib.tz.core.calc;

import static org.junit.Assert.assertEquals;

import com.cyritro.binfile.Date2;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.PlaceSearchTest;

import org.junit.Test;

public class LocalTimeCalculatorTest {

    /**
     * Builds a calculator for the place entry with this id at midday UTC on the 15th of the month
     * and returns the zone's abbreviation.
     */
    static String zoneName(int id, int month) {
        return new LocalTimeCalculator(PlaceSearch.getInstance().getEntry(id), new Date2(2026, month, 15, 12, 0, 0))
                .getZoneName();
    }

    @Test
    public void zoneNamesFollowDaylightSavingTime() throws Exception {
        // Must run before zoneName, which reads entries from the PlaceSearch instance.
        PlaceSearchTest.open(1);
        // Oslo, London, New York, Sydney, São Paulo, Tokyo in January and July
        assertEquals("CET CEST", zoneName(1, 1) + " " + zoneName(1, 7));
        assertEquals("GMT BST", zoneName(3, 1) + " " + zoneName(3, 7));
        assertEquals("EST EDT", zoneName(14, 1) + " " + zoneName(14, 7));
        // Southern summer falls in January, so Sydney's daylight name comes first.
        assertEquals("AEDT AEST", zoneName(40, 1) + " " + zoneName(40, 7));
        // Zones without daylight saving give the same name in both months.
        assertEquals("BRT BRT", zoneName(24, 1) + " " + zoneName(24, 7));
        assertEquals("JST JST", zoneName(39, 1) + " " + zoneName(39, 7));
    }
}
