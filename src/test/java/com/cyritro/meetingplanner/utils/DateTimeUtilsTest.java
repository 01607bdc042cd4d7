/*
 * Compares local times for places 1 to 48 against java.time on the same zone id, after opening the
 * shipped data with translation id 1. check formats java.time's local date-time and requires
 * DateTimeUtils.getLocalDateTime's toString to equal it. Samples fall around each 2026 transition,
 * every 91 days from 1995 to 2039, and around each transition from 1995 to 2030.
 * DateUtils.formatFullDate is checked the same way.
 */
package com.cyritro.meetingplanner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyritro.places.search.PlaceSearch;
import com.cyritro.places.search.PlaceSearchTest;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;

/**
 * Local times of the bundled places through DateTimeUtils, against java.time for the same zone id.
 */
public class DateTimeUtilsTest {

    /**
     * The pattern always prints seconds and never fractions, so the tested value's toString must
     * do the same.
     */
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static void check(int id, ZoneId zone, Instant instant) {
        // The zone and the instant form the failure message, so a mismatch shows where it
        // happened.
        assertEquals(zone + " at " + instant, LocalDateTime.ofInstant(instant, zone).format(FORMAT),
                DateTimeUtils.getLocalDateTime(id, instant.toEpochMilli()).toString());
    }

    @Test
    public void localTimesMatchJavaTimeAroundEach2026Change() throws Exception {
        PlaceSearchTest.open(1);
        Instant start = Instant.parse("2026-01-01T00:00:00Z");
        Instant end = Instant.parse("2027-01-01T00:00:00Z");
        int changes = 0;
        for (int id = 1; id <= 48; id++) {
            ZoneId zone = ZoneId.of(PlaceSearch.getInstance().getEntry(id).getTimeZone().getZoneId());
            ZoneRules rules = zone.getRules();
            // 196 days after 1 January is 16 July 2026, which checks zones that have no 2026
            // transition as well.
            check(id, zone, start.plusSeconds(196 * 86400));
            // nextTransition returns the transition strictly after its argument, so passing the
            // last instant moves to the next one.
            for (ZoneOffsetTransition t = rules.nextTransition(start); t != null && t.getInstant().isBefore(end);
                    t = rules.nextTransition(t.getInstant())) {
                // One second before and exactly at the change shows on which side the new offset
                // begins.
                check(id, zone, t.getInstant().minusSeconds(1));
                check(id, zone, t.getInstant());
                changes++;
            }
        }
        // Requires at least 50 transitions across the 48 places, so the loop is known to have
        // checked daylight saving changes.
        assertTrue(changes >= 50);
    }

    @Test
    public void pastEraAndRuleChangesMatchJavaTime() throws Exception {
        PlaceSearchTest.open(1);
        for (int id = 1; id <= 48; id++) {
            ZoneId zone = ZoneId.of(PlaceSearch.getInstance().getEntry(id).getTimeZone().getZoneId());
            // Each sample is the instant whose UTC reading is that local time.
            for (LocalDateTime t = LocalDateTime.of(1995, 1, 10, 12, 0); t.getYear() < 2040; t = t.plusDays(91)) {
                check(id, zone, t.toInstant(ZoneOffset.UTC));
            }
            ZoneOffsetTransition t = zone.getRules().nextTransition(Instant.parse("1995-01-01T00:00:00Z"));
            // 1900000000 epoch seconds falls in 2030.
            for (; t != null && t.getInstant().getEpochSecond() < 1900000000L;
                    t = zone.getRules().nextTransition(t.getInstant())) {
                check(id, zone, t.getInstant().minusSeconds(1));
                check(id, zone, t.getInstant());
            }
        }
    }

    @Test
    public void fullDateIsThePlacesLocalDate() throws Exception {
        PlaceSearchTest.open(1);
        Instant noon = Instant.parse("2026-03-20T12:00:00Z");
        for (int id = 1; id <= 48; id++) {
            ZoneId zone = ZoneId.of(PlaceSearch.getInstance().getEntry(id).getTimeZone().getZoneId());
            // formatFullDate takes epoch seconds and the place id. At 12:00 UTC a zone at +12:00
            // or more is already on 21 March.
            assertEquals(zone.toString(), DateTimeFormatter.ofPattern("EE, MMM d yyyy").format(noon.atZone(zone)),
                    DateUtils.formatFullDate(noon.getEpochSecond(), id));
        }
    }
}
