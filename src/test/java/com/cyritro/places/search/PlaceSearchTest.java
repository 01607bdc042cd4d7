/*
 * Tests PlaceSearch against the shipped places and zone assets and the update server's newer zone
 * file. open builds the instance that getInstance returns, both here and in the other test
 * classes. search collects each result as name/state-or-country, and loadUpdate feeds a zone file
 * to the open instance. The tests cover prefix matching under each SearchOptions field, lookups by
 * id, names by translation id, version checks on updates, old zone names and zone-table parsing
 * from a buffer built in memory.
 */
package com.cyritro.places.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyritro.binfile.Date2;
import com.cyritro.places.search.match.PlaceItem;
import com.cyritro.places.search.match.SearchOptions;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.zone.model.ZoneRules;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * PlaceSearch over the two shipped assets and the update server's newer time zone file.
 */
public class PlaceSearchTest {

    static final String PLACES = "src/main/assets/tad-places.appdb";
    static final String ZONES = "src/main/assets/tad-tz.appdb";
    static final String UPDATE = "stubs/update-server/tad-tz.appdb";

    /**
     * Both streams close when this returns, so PlaceSearch.open must read what it needs before
     * then.
     */
    public static PlaceSearch open(int translationId) throws Exception {
        try (InputStream places = new FileInputStream(PLACES); InputStream zones = new FileInputStream(ZONES)) {
            return PlaceSearch.open(places, zones, translationId);
        }
    }

    /** "name/state-or-country" of each result, in result order. */
    static List<String> search(SearchOptions options, String query) throws Exception {
        List<String> found = new ArrayList<>();
        // found is read right after the call, so the callback must run before search returns.
        PlaceSearch.getInstance().search(results -> {
            for (PlaceItem item : results) {
                // A place with a state shows it, otherwise its country: New York/New York, but
                // Oslo/Norway.
                found.add(item.getName() + "/" + (item.hasState() ? item.getState() : item.getCountry()));
            }
        }, null, options, query);
        return found;
    }

    static boolean loadUpdate(String path, boolean force) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // With force set, the file loads even when its version is not newer.
            return PlaceSearch.getInstance().loadUpdate(in, force);
        }
    }

    @Test
    public void oslFindsOslo() throws Exception {
        open(1);
        // Matching is by prefix: "osl" starts only Oslo.
        assertEquals(Arrays.asList("Oslo/Norway"), search(null, "osl"));
    }

    @Test
    public void newMatchesNamesAndOtherNamesByDefault() throws Exception {
        open(1);
        assertEquals(Arrays.asList("New Delhi/Delhi", "New Orleans/Louisiana", "New York/New York",
                "Newcastle/England", "Newcastle/New South Wales"), search(new SearchOptions(), "new"));
    }

    @Test
    public void countryStateAndIsoOptionsWidenTheMatch() throws Exception {
        open(1);
        SearchOptions country = new SearchOptions();
        country.setCountry(true);
        List<String> byCountry = search(country, "new");
        // Country matching adds the two New Zealand places to the five name matches, giving 7;
        // state matching likewise adds Sydney and St. John's.
        assertEquals(7, byCountry.size());
        assertTrue(byCountry.containsAll(Arrays.asList("Auckland/New Zealand", "Wellington/New Zealand")));

        SearchOptions state = new SearchOptions();
        state.setState(true);
        List<String> byState = search(state, "new");
        assertEquals(7, byState.size());
        assertTrue(byState.containsAll(Arrays.asList("Sydney/New South Wales", "St. John's/Newfoundland and Labrador")));

        SearchOptions iso = new SearchOptions(false);
        iso.setIso(true);
        assertEquals(Arrays.asList("Auckland/New Zealand", "Wellington/New Zealand"), search(iso, "nz"));
        // With only ISO set, "new" matches nothing. With SearchOptions(true), "new" gives 9: the
        // five names, two by country and two by state.
        assertEquals(Arrays.asList(), search(iso, "new"));
        assertEquals(9, search(new SearchOptions(true), "new").size());
    }

    @Test
    public void entriesById() throws Exception {
        PlaceSearch search = open(1);
        PlaceRecord oslo = search.getEntry(1);
        assertEquals(1, oslo.getId());
        assertEquals("Oslo", oslo.getName());
        assertEquals("Kristiania", oslo.getOtherName());
        assertEquals("NO", oslo.getIso());
        assertEquals("Norway", oslo.getCountryRef().getCountry());
        assertNull(oslo.getStateRef());
        assertEquals("Europe/Oslo", search.getRecordFor(oslo).getZoneId());
        assertEquals("+01:00", oslo.getTimeZone().getOffset());
        assertEquals("Europe/Oslo", oslo.getZone().getName());

        PlaceRecord delhi = search.getEntry(34);
        assertEquals("New Delhi", delhi.getName());
        assertEquals("Delhi", delhi.getStateRef().getState());
        assertEquals("Asia/Kolkata", delhi.getZoneId());
        assertEquals("+05:30", delhi.getTimeZone().getOffset());

        // record 0 is UTC and never a search result
        assertEquals("UTC", search.getEntry(0).getName());
        assertNull(search.getEntry(0).getCountryRef());
        // A null query returns all 48 places; record 0 is never among them.
        assertEquals(48, search(null, null).size());
        assertFalse(search(null, null).contains("UTC/null"));

        assertEquals(1, search.getCount());
        // The shipped zone asset's count and date, the date written as day/month/year.
        assertEquals("15/1/2026", search.getDataDate());
    }

    @Test
    public void namesFollowTheTranslationIdAndLiteralSearchTranslates() throws Exception {
        // Translation id 3 gives München for id 6, and a query in that form, "köln", finds the
        // place.
        assertEquals("München", open(3).getEntry(6).getName());
        assertEquals(Arrays.asList("Köln/North Rhine-Westphalia"), search(null, "köln"));
        // no German name: the English one
        assertEquals("Oslo", PlaceSearch.getInstance().getEntry(1).getName());
        assertEquals("Nueva York", open(4).getEntry(14).getName());

        open(1);
        // Under translation id 1, "München" matches only with literal set, which maps the typed
        // form to the English name Munich.
        assertEquals(Arrays.asList(), search(null, "München"));
        SearchOptions literal = new SearchOptions();
        literal.setLiteral(true);
        assertEquals(Arrays.asList("Munich/Bavaria"), search(literal, "München"));
        assertEquals(Arrays.asList("Cologne/North Rhine-Westphalia"), search(literal, "colonia"));
        // a name with no other-language form stays as typed
        assertEquals(Arrays.asList("Oslo/Norway"), search(literal, "osl"));
    }

    @Test
    public void loadUpdateTakesOnlyANewerFileUnlessForced() throws Exception {
        PlaceSearch search = open(1);
        assertEquals(1, search.getUpdateCount());
        // The shipped file is version 1, which is not newer than what is loaded, so it is refused.
        assertFalse(loadUpdate(ZONES, false));

        assertTrue(loadUpdate(UPDATE, false));
        assertEquals(2, search.getUpdateCount());
        assertEquals("1/6/2026", search.getUpdateDate());
        // After version 2 is taken, neither it nor the older file is accepted again without force.
        assertFalse(loadUpdate(UPDATE, false));
        assertFalse(loadUpdate(ZONES, false));
        assertEquals(2, search.getUpdateCount());

        // Forcing loads the older file, and the count and date go back to 1 and 15/1/2026.
        assertTrue(loadUpdate(ZONES, true));
        assertEquals(1, search.getUpdateCount());
        assertEquals("15/1/2026", search.getUpdateDate());
    }

    @Test
    public void oldZoneNamesFollowTheirLinks() throws Exception {
        PlaceSearch search = open(1);
        Date2 july = new Date2(2026, 7, 1, 12, 0, 0);
        // 12:00 on 1 July reads 08:00 under US/Eastern's summer offset of -4 hours and 17:30 under
        // Asia/Calcutta's +05:30.
        assertEquals("2026-07-01T08:00:00", search.lookup("US/Eastern").getOffsetAt(july).getTime().toString());
        assertEquals("2026-07-01T17:30:00", search.lookup("Asia/Calcutta").getOffsetAt(july).getTime().toString());
        // An unknown name gives null, not an exception.
        assertNull(search.lookup("Europe/Atlantis"));
    }

    @Test
    public void aCompressedUpdateIsReadToItsEnd() throws Exception {
        PlaceSearch search = open(1);
        // The update is gzipped in memory. GZIPInputStream can return fewer bytes than asked on a
        // read, so loading must keep reading until the stream ends.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
            out.write(Files.readAllBytes(Paths.get(UPDATE)));
        }
        assertTrue(search.loadUpdate(new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())), false));
        assertEquals(2, search.getUpdateCount());
    }

    /**
     * The timeout makes a lookup that never returns fail the test instead of stalling the run.
     */
    @Test(timeout = 10000)
    public void aNameMissingFromAFullZoneTableWithoutLinksIsNotFound() throws Exception {
        // Sections ZONE and RULE only; ZONE's one bucket holds "a".
        ByteBuffer file = ByteBuffer.allocate(132).order(ByteOrder.LITTLE_ENDIAN);
        file.position(80);
        file.putInt(2).put("ZONE".getBytes()).putInt(100).put("RULE".getBytes()).putInt(116);
        file.putInt(1).putInt(1).putInt(124).putInt(128);
        file.putInt(0).putInt(0);
        file.put("a".getBytes());
        ZoneRules rules = new ZoneRules(new ByteArrayInputStream(file.array()));
        // A name absent from the table must give null.
        assertNull(rules.getZone("b"));
    }
}
