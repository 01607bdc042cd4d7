/*
 * Builds the bundled places and time zone databases from real data: the cities below and the
 * JDK's own tz data (java.time.zone.ZoneRules).
 *
 * Run from the repository root with JDK 17 (single-file source launch, no build needed):
 *
 *     java tools/DataGenerator.java .
 *
 * It writes
 *   src/main/assets/tad-places.appdb       places, version 1
 *   src/main/assets/tad-tz.appdb           time zone rules, version 1 (the version DatabaseLoader records)
 *   stubs/update-server/tad-tz.appdb       the same rules as a newer update, version 2
 *
 * The files are read by com.cyritro.binfile.BinFile and its subclasses: little-endian 32-bit
 * words, position 0 means "none", the section list at offset 80, strings as positions of
 * zero-terminated UTF-8 text.
 *
 * Time zone file (ZoneRules): sections VERS, ZONE (zone name -> zone record), RULE (rule set name
 * -> rule set), LINK (old name -> link record). A zone has eras split where its standard offset
 * changes, from 1970 on; each era with daylight saving time points at a rule set holding the
 * era's past changes (as "weekday on or after day" rules in local standard time, equal years
 * merged) and, for the last era, the JDK's rules for the years after its last listed change.
 *
 * Places file (RecordFile): sections VERS, PLAC (place records by id; record 0 is UTC), ZIDX
 * (zone entries), NAME (each name, in lower case, of the places that have translations -> place
 * record). Translations use the language ids 1 English, 3 German, 4 Spanish.
 *
 * Place flag word (ZoneFlags, filters of FilterFactory):
 *   0x004 national capital (id 20)          0x001 state or province capital (id 30)
 *   0x100 southern hemisphere (id 40)       0x002 standard offset not whole hours (id 50)
 *   0x020 standard offset ahead of UTC (60) 0x040 standard offset behind UTC (id 70)
 * Extra flag word (ZoneDstFlags, id 10): 0x001 the zone changes to or from daylight saving time
 * in the data year.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Only static methods and nested helper classes; main builds every file in memory with Out, then
 * writes the bytes, so a failed check leaves no partial file behind for the file being built.
 */
public class DataGenerator
{
    /**
     * Eras start at midnight UTC on the first of January of this year; with no listed transitions,
     * the JDK rules of a zone's last era start in this year too.
     */
    static final int FIRST_YEAR = 1970;
    /**
     * Standard offsets for place flags and zone entries are read at midnight UTC on the first of
     * January of this year, and the era scan runs up to fifteen years past it.
     */
    static final int DATA_YEAR = 2026;
    /**
     * Last year of open-ended rules and of the until date of each zone's last era.
     */
    static final int MAX_YEAR = 9999;
    /**
     * Date in the version header of the places file and of the zone file built with version 1.
     */
    static final int[] SHIPPED_DATE = {2026, 1, 15};
    /**
     * Date in the version header of the zone file built with version 2.
     */
    static final int[] UPDATE_DATE = {2026, 6, 1};

    /**
     * File type word written first in the version header.
     */
    static final int PLACES_FILE = 1;
    static final int ZONES_FILE = 2;

    /**
     * name, other name, ISO code, country, state, zone, marks (C national capital, S state
     * capital, H southern hemisphere), German name, Spanish name.
     */
    static final String[][] PLACES = {
        {"Oslo", "Kristiania", "NO", "Norway", null, "Europe/Oslo", "C", null, null},
        {"Bergen", null, "NO", "Norway", "Vestland", "Europe/Oslo", "S", null, null},
        {"London", null, "GB", "United Kingdom", "England", "Europe/London", "C", null, "Londres"},
        {"Newcastle", "Newcastle upon Tyne", "GB", "United Kingdom", "England", "Europe/London", "", null, null},
        {"Berlin", null, "DE", "Germany", "Berlin", "Europe/Berlin", "CS", null, null},
        {"Munich", null, "DE", "Germany", "Bavaria", "Europe/Berlin", "S", "München", "Múnich"},
        {"Cologne", null, "DE", "Germany", "North Rhine-Westphalia", "Europe/Berlin", "", "Köln", "Colonia"},
        {"Paris", null, "FR", "France", null, "Europe/Paris", "C", null, null},
        {"Madrid", null, "ES", "Spain", "Community of Madrid", "Europe/Madrid", "CS", null, null},
        {"Vienna", null, "AT", "Austria", null, "Europe/Vienna", "C", "Wien", "Viena"},
        {"Zurich", "Zürich", "CH", "Switzerland", "Zurich", "Europe/Zurich", "S", "Zürich", "Zúrich"},
        {"Moscow", null, "RU", "Russia", null, "Europe/Moscow", "C", "Moskau", "Moscú"},
        {"Istanbul", "Constantinople", "TR", "Turkey", null, "Europe/Istanbul", "", null, "Estambul"},
        {"New York", "New York City", "US", "United States", "New York", "America/New_York", "", null, "Nueva York"},
        {"Los Angeles", null, "US", "United States", "California", "America/Los_Angeles", "", null, null},
        {"Chicago", null, "US", "United States", "Illinois", "America/Chicago", "", null, null},
        {"New Orleans", null, "US", "United States", "Louisiana", "America/Chicago", "", null, "Nueva Orleans"},
        {"Denver", null, "US", "United States", "Colorado", "America/Denver", "S", null, null},
        {"Phoenix", null, "US", "United States", "Arizona", "America/Phoenix", "S", null, null},
        {"Honolulu", null, "US", "United States", "Hawaii", "Pacific/Honolulu", "S", null, null},
        {"Toronto", null, "CA", "Canada", "Ontario", "America/Toronto", "S", null, null},
        {"St. John's", null, "CA", "Canada", "Newfoundland and Labrador", "America/St_Johns", "S", null, null},
        {"Mexico City", null, "MX", "Mexico", null, "America/Mexico_City", "C", "Mexiko-Stadt", "Ciudad de México"},
        {"São Paulo", "Sao Paulo", "BR", "Brazil", "São Paulo", "America/Sao_Paulo", "SH", null, null},
        {"Rio de Janeiro", null, "BR", "Brazil", "Rio de Janeiro", "America/Sao_Paulo", "SH", null, null},
        {"Buenos Aires", null, "AR", "Argentina", null, "America/Argentina/Buenos_Aires", "CH", null, null},
        {"Santiago", "Santiago de Chile", "CL", "Chile", null, "America/Santiago", "CH", null, null},
        {"Johannesburg", null, "ZA", "South Africa", "Gauteng", "Africa/Johannesburg", "SH", null, null},
        {"Cape Town", null, "ZA", "South Africa", "Western Cape", "Africa/Johannesburg", "SH", "Kapstadt", "Ciudad del Cabo"},
        {"Cairo", null, "EG", "Egypt", null, "Africa/Cairo", "C", "Kairo", "El Cairo"},
        {"Nairobi", null, "KE", "Kenya", null, "Africa/Nairobi", "CH", null, null},
        {"Lagos", null, "NG", "Nigeria", "Lagos", "Africa/Lagos", "", null, null},
        {"Dubai", null, "AE", "United Arab Emirates", "Dubai", "Asia/Dubai", "S", null, null},
        {"New Delhi", "Delhi", "IN", "India", "Delhi", "Asia/Kolkata", "CS", "Neu-Delhi", "Nueva Delhi"},
        {"Mumbai", "Bombay", "IN", "India", "Maharashtra", "Asia/Kolkata", "S", null, "Bombay"},
        {"Kathmandu", null, "NP", "Nepal", null, "Asia/Kathmandu", "C", null, "Katmandú"},
        {"Beijing", "Peking", "CN", "China", null, "Asia/Shanghai", "C", "Peking", "Pekín"},
        {"Singapore", null, "SG", "Singapore", null, "Asia/Singapore", "C", "Singapur", "Singapur"},
        {"Tokyo", null, "JP", "Japan", null, "Asia/Tokyo", "C", null, "Tokio"},
        {"Sydney", null, "AU", "Australia", "New South Wales", "Australia/Sydney", "SH", null, "Sídney"},
        {"Newcastle", null, "AU", "Australia", "New South Wales", "Australia/Sydney", "H", null, null},
        {"Canberra", null, "AU", "Australia", "Australian Capital Territory", "Australia/Sydney", "CSH", null, null},
        {"Melbourne", null, "AU", "Australia", "Victoria", "Australia/Melbourne", "SH", null, null},
        {"Adelaide", null, "AU", "Australia", "South Australia", "Australia/Adelaide", "SH", null, null},
        {"Brisbane", null, "AU", "Australia", "Queensland", "Australia/Brisbane", "SH", null, null},
        {"Perth", null, "AU", "Australia", "Western Australia", "Australia/Perth", "SH", null, null},
        {"Auckland", null, "NZ", "New Zealand", null, "Pacific/Auckland", "H", null, null},
        {"Wellington", null, "NZ", "New Zealand", null, "Pacific/Auckland", "CH", null, null},
    };

    /** Old names of tz data's "backward" file: link name, zone name. */
    static final String[][] LINKS = {
        {"UTC", "Etc/UTC"}, {"GB", "Europe/London"}, {"W-SU", "Europe/Moscow"}, {"Turkey", "Europe/Istanbul"},
        {"US/Eastern", "America/New_York"}, {"US/Pacific", "America/Los_Angeles"},
        {"US/Central", "America/Chicago"}, {"US/Mountain", "America/Denver"}, {"US/Arizona", "America/Phoenix"},
        {"US/Hawaii", "Pacific/Honolulu"}, {"Canada/Eastern", "America/Toronto"},
        {"Canada/Newfoundland", "America/St_Johns"}, {"Mexico/General", "America/Mexico_City"},
        {"Brazil/East", "America/Sao_Paulo"}, {"America/Buenos_Aires", "America/Argentina/Buenos_Aires"},
        {"Chile/Continental", "America/Santiago"}, {"Egypt", "Africa/Cairo"}, {"Asia/Calcutta", "Asia/Kolkata"},
        {"Asia/Katmandu", "Asia/Kathmandu"}, {"PRC", "Asia/Shanghai"}, {"Singapore", "Asia/Singapore"},
        {"Japan", "Asia/Tokyo"}, {"Australia/NSW", "Australia/Sydney"}, {"Australia/ACT", "Australia/Sydney"},
        {"Australia/Victoria", "Australia/Melbourne"}, {"Australia/South", "Australia/Adelaide"},
        {"Australia/Queensland", "Australia/Brisbane"}, {"Australia/West", "Australia/Perth"},
        {"NZ", "Pacific/Auckland"},
    };

    /**
     * Order matters: placesFile writes translations as {name, German name, Spanish name}, matching
     * ids 1, 3, 4 one by one.
     */
    static final int[] LANGUAGES = {1, 3, 4};

    public static void main(String[] args) throws IOException
    {
        // The first argument is the repository root; with none, the working directory is used.
        Path root = Paths.get(args.length > 0 ? args[0] : ".");
        List<String> zoneIds = new ArrayList<String>();
        // Etc/UTC goes first so its zone index is 0, the index that record 0 (UTC) writes; further
        // zones follow in order of first use in PLACES, without duplicates, and each place stores
        // its index in this list.
        zoneIds.add("Etc/UTC");
        for (String[] place : PLACES)
            if (!zoneIds.contains(place[5]))
                zoneIds.add(place[5]);

        // Both zone files are built from the same JDK data, so they differ only in the version
        // word and date of their header.
        write(root.resolve("src/main/assets/tad-places.appdb"), placesFile(zoneIds));
        write(root.resolve("src/main/assets/tad-tz.appdb"), zonesFile(zoneIds, 1, SHIPPED_DATE));
        write(root.resolve("stubs/update-server/tad-tz.appdb"), zonesFile(zoneIds, 2, UPDATE_DATE));
    }

    static void write(Path path, byte[] data) throws IOException
    {
        // Creates missing parent directories; an existing file is overwritten.
        Files.createDirectories(path.getParent());
        Files.write(path, data);
        System.out.println(path + ": " + data.length + " bytes");
    }

    // ---------------------------------------------------------------- places

    static byte[] placesFile(List<String> zoneIds)
    {
        // Layout: gap, section list, version header, zone entries, language list, place records
        // with their translations, country and state strings, then the PLAC, ZIDX and NAME
        // indexes, and last all strings.
        Out out = new Out();
        Out.Label vers = out.newLabel(), plac = out.newLabel(), zidx = out.newLabel(), name = out.newLabel();
        // The section list is written right after the 80-byte gap, that is at offset 80; its
        // positions are labels filled in by finish.
        out.sections(new String[] {"VERS", "PLAC", "ZIDX", "NAME"}, new Out.Label[] {vers, plac, zidx, name});
        out.place(vers);
        out.versionHeader(PLACES_FILE, 1, SHIPPED_DATE);

        // zone entries: the id and its standard offset in the data year
        Instant dataYear = LocalDateTime.of(DATA_YEAR, 1, 1, 0, 0).toInstant(ZoneOffset.UTC);
        // Entries are written in zoneIds order, so entry n of ZIDX is zone index n of the place
        // records.
        List<Out.Label> zoneLabels = new ArrayList<Out.Label>();
        for (String id : zoneIds)
        {
            Out.Label l = out.newLabel();
            zoneLabels.add(l);
            out.place(l);
            out.stringRef(id);
            // Each zone entry is two string positions, e.g. Asia/Kolkata with 19800 seconds gives
            // "+05:30".
            out.stringRef(offsetText(ZoneId.of(id).getRules().getStandardOffset(dataYear).getTotalSeconds()));
        }

        // the language list shared by every translation table
        Out.Label languages = out.newLabel();
        out.place(languages);
        // Count first, then the ids, e.g. 3, 1, 3, 4.
        out.word(LANGUAGES.length);
        for (int lang : LANGUAGES)
            out.word(lang);

        Map<String, Out.Label> countries = new LinkedHashMap<String, Out.Label>();
        Map<String, Out.Label> states = new LinkedHashMap<String, Out.Label>();
        List<Out.Label> placeLabels = new ArrayList<Out.Label>();
        Map<String, Out.Label> names = new LinkedHashMap<String, Out.Label>();

        // record 0: UTC, which search never returns
        Out.Label utc = out.newLabel();
        // placeLabels index equals record id: UTC is 0 here and PLACES[i] gets i + 1 below, so
        // PLAC can be read by id.
        placeLabels.add(utc);
        out.place(utc);
        out.word(0);
        out.stringRef("UTC");
        // Eight zero words follow the name: no translations, other name, ISO code, country, state,
        // zone index 0 (Etc/UTC), flags and extra flags, the same ten-word shape as every place
        // record.
        out.word(0);
        out.word(0);
        out.word(0);
        out.word(0);
        out.word(0);
        out.word(0);
        out.word(0);
        out.word(0);

        for (int i = 0; i < PLACES.length; i++)
        {
            String[] p = PLACES[i];
            ZoneRules rules = ZoneId.of(p[5]).getRules();
            // Standard offset in seconds, without daylight saving time, at the start of the data
            // year.
            int std = rules.getStandardOffset(dataYear).getTotalSeconds();
            int flags = 0;
            if (p[6].contains("C"))
                flags |= 0x004;
            if (p[6].contains("S"))
                flags |= 0x001;
            if (p[6].contains("H"))
                flags |= 0x100;
            // Non-hour offsets, e.g. Kathmandu at 20700 seconds gives 20700 % 3600 = 2700, so
            // 0x002 is set along with 0x020 for an offset ahead of UTC; St. John's at -12600 gets
            // 0x002 and 0x040.
            if (std % 3600 != 0)
                flags |= 0x002;
            if (std > 0)
                flags |= 0x020;
            if (std < 0)
                flags |= 0x040;
            // nextTransition returns null for a zone with no later change, e.g. Asia/Tokyo, giving
            // 0; the flag is set only when the next change after the data year's start falls in
            // that same UTC year.
            ZoneOffsetTransition next = rules.nextTransition(dataYear);
            int extraFlags = next != null && next.getInstant().atOffset(ZoneOffset.UTC).getYear() == DATA_YEAR ? 0x001 : 0;

            Out.Label record = out.newLabel();
            placeLabels.add(record);
            // A translation table exists only when a German or Spanish name is given, so places
            // such as both Newcastles have none and are absent from NAME.
            Out.Label translations = (p[7] != null || p[8] != null) ? out.newLabel() : null;
            out.place(record);
            // Record words in order: id, name, translations, other name, ISO code, country, state,
            // zone index, flags, extra flags.
            out.word(i + 1);
            out.stringRef(p[0]);
            out.ref(translations);
            out.stringRef(p[1]);
            out.stringRef(p[2]);
            // Places of one country share one label, so each country string record is written once
            // after the loop, e.g. all nine Australian places point at one record.
            out.ref(countries.computeIfAbsent(p[3], k -> out.newLabel()));
            // No state writes position 0; states are shared by name like countries.
            out.ref(p[4] == null ? null : states.computeIfAbsent(p[4], k -> out.newLabel()));
            // Index into zoneIds, never -1 because main added every place's zone.
            out.word(zoneIds.indexOf(p[5]));
            out.word(flags);
            out.word(extraFlags);

            if (translations != null)
            {
                // one word in each language; a missing translation stays 0
                out.place(translations);
                out.word(1);
                out.ref(languages);
                // A null German or Spanish name writes 0 through stringRef, the missing
                // translation of the comment above.
                String[] forms = {p[0], p[7], p[8]};
                for (String form : forms)
                {
                    out.stringRef(form);
                    if (form != null)
                        names.putIfAbsent(form.toLowerCase(Locale.ROOT), record);
                }
            }
        }
        // Country and state records are one string position each; their labels must be placed
        // before finish, which rejects any label left unplaced.
        for (Map.Entry<String, Out.Label> e : countries.entrySet())
        {
            out.place(e.getValue());
            out.stringRef(e.getKey());
        }
        for (Map.Entry<String, Out.Label> e : states.entrySet())
        {
            out.place(e.getValue());
            out.stringRef(e.getKey());
        }

        out.place(plac);
        // PLAC is a count and one position per record, indexed by record id.
        out.positionArray(placeLabels);
        out.place(zidx);
        out.positionArray(zoneLabels);
        out.place(name);
        // NAME maps each lower-cased name to its place record through the same hash table as the
        // zone file.
        out.hashTable(names);
        return out.finish();
    }

    /**
     * Formats a signed offset as hours and minutes, seconds dropped: -12600 gives sign '-', 12600
     * / 3600 = 3 and 12600 / 60 % 60 = 30, so "-03:30"; zero gives "+00:00".
     */
    static String offsetText(int seconds)
    {
        char sign = seconds < 0 ? '-' : '+';
        seconds = Math.abs(seconds);
        return String.format("%c%02d:%02d", sign, seconds / 3600, seconds / 60 % 60);
    }

    // ---------------------------------------------------------------- zones

    /** One rule entry: years, time kind (1 UTC, 2 standard, 0 wall), month, day code, time, save. */
    static class Rule
    {
        /**
         * from and to are years, at is seconds of the day, save is seconds added to standard time;
         * day packs the weekday (1 Monday to 7 Sunday) above bit 8, with either the first day of
         * the month it may fall on or 0x1000 for the last such weekday.
         */
        int from, to, flags, month, day, at, save;

        Rule(int from, int to, int flags, int month, int day, int at, int save)
        {
            this.from = from;
            this.to = to;
            this.flags = flags;
            this.month = month;
            this.day = day;
            this.at = at;
            this.save = save;
        }

        String key()
        {
            // Leaves out the years, so the same change in different years shares one key and can
            // be merged into a range.
            return flags + "/" + month + "/" + day + "/" + at + "/" + save;
        }
    }

    static class Era
    {
        /**
         * stdOffset and save are seconds; flags is 0x200 for an era with no rules; until is a UTC
         * date-time ending the era.
         */
        int stdOffset, save, flags;
        String format;
        LocalDateTime until;
        List<Rule> rules = new ArrayList<Rule>();
        /**
         * Name of the shared rule set this era points at, or null when the era has no rules.
         */
        String ruleName;
    }

    static byte[] zonesFile(List<String> zoneIds, int version, int[] date)
    {
        Out out = new Out();
        Out.Label vers = out.newLabel(), zone = out.newLabel(), rule = out.newLabel(), link = out.newLabel();
        out.sections(new String[] {"VERS", "ZONE", "RULE", "LINK"}, new Out.Label[] {vers, zone, rule, link});
        out.place(vers);
        out.versionHeader(ZONES_FILE, version, date);

        Map<String, Out.Label> zones = new LinkedHashMap<String, Out.Label>();
        Map<String, Out.Label> ruleSets = new LinkedHashMap<String, Out.Label>();
        // Maps the text of a rule list, years included, to the name of its rule set, so equal
        // lists in different zones or eras are written once.
        Map<String, String> ruleSetNames = new HashMap<String, String>();
        // Insertion order keeps rule sets in the file in the order they were first met.
        Map<String, List<Rule>> ruleSetRules = new LinkedHashMap<String, List<Rule>>();

        for (String id : zoneIds)
        {
            List<Era> eras = eras(id);
            for (int i = 0; i < eras.size(); i++)
            {
                Era era = eras.get(i);
                // Eras with no rules keep ruleName null, so their record writes 0 for both the
                // name and the rule set position.
                if (era.rules.isEmpty())
                    continue;
                // equal rule sets are written once, named after the first zone and era using them
                StringBuilder content = new StringBuilder();
                for (Rule r : era.rules)
                    content.append(r.from).append('-').append(r.to).append(':').append(r.key()).append(';');
                String name = ruleSetNames.get(content.toString());
                if (name == null)
                {
                    // The first era is named after the zone; a later one adds the year its
                    // previous era ended, e.g. a zone's era starting in 1996 gets "<zone id>
                    // 1996".
                    name = i == 0 ? id : id + " " + eras.get(i - 1).until.getYear();
                    ruleSetNames.put(content.toString(), name);
                    ruleSets.put(name, out.newLabel());
                    ruleSetRules.put(name, era.rules);
                }
                era.ruleName = name;
            }

            // Zone records are written as each zone is done, before the rule sets they point at;
            // the positions are filled in by finish.
            Out.Label record = out.newLabel();
            zones.put(id, record);
            out.place(record);
            out.stringRef(id);
            // The era count, then twelve words per era: rule set name, rule set position, standard
            // offset, save, format, six words of until and flags.
            out.word(eras.size());
            for (Era era : eras)
            {
                out.stringRef(era.ruleName);
                out.ref(era.ruleName == null ? null : ruleSets.get(era.ruleName));
                out.word(era.stdOffset);
                out.word(era.save);
                out.stringRef(era.format);
                out.date(era.until);
                out.word(era.flags);
            }
        }

        for (Map.Entry<String, List<Rule>> e : ruleSetRules.entrySet())
        {
            out.place(ruleSets.get(e.getKey()));
            out.stringRef(e.getKey());
            // Rule count, a string "S", then per rule seven words and a letter, "D" when the rule
            // adds time and "S" otherwise.
            out.word(e.getValue().size());
            out.stringRef("S");
            for (Rule r : e.getValue())
            {
                out.word(r.from);
                out.word(r.to);
                out.word(r.flags);
                out.word(r.month);
                out.word(r.day);
                out.word(r.at);
                out.word(r.save);
                out.stringRef(r.save > 0 ? "D" : "S");
            }
        }

        Map<String, Out.Label> links = new LinkedHashMap<String, Out.Label>();
        for (String[] l : LINKS)
        {
            // Guards LINKS: a link whose two names give different JDK rules stops the build
            // instead of writing a wrong record.
            if (!ZoneId.of(l[0]).getRules().equals(ZoneId.of(l[1]).getRules()))
                throw new IllegalStateException("JDK does not link " + l[0] + " to " + l[1]);
            Out.Label record = out.newLabel();
            links.put(l[0], record);
            out.place(record);
            out.stringRef(l[0]);
            out.stringRef(l[1]);
            // Points at the target's zone record; a target not in zoneIds has no record and writes
            // 0.
            out.ref(zones.get(l[1]));
        }

        out.place(zone);
        // Each index is written after all records it points at; the order of the three tables
        // follows the section list.
        out.hashTable(zones);
        out.place(rule);
        out.hashTable(ruleSets);
        out.place(link);
        out.hashTable(links);
        return out.finish();
    }

    /**
     * Standard offset in seconds at a UTC epoch second.
     */
    static int std(ZoneRules rules, long epochSecond)
    {
        return rules.getStandardOffset(Instant.ofEpochSecond(epochSecond)).getTotalSeconds();
    }

    /**
     * Splits the zone's time line from 1970 where the standard offset changes.
     */
    static List<Era> eras(String id)
    {
        ZoneRules rules = ZoneId.of(id).getRules();
        // Scan bounds: 1970 to fifteen years past the data year, both at midnight UTC; standard
        // offset changes after the upper bound start no era.
        long first = LocalDateTime.of(FIRST_YEAR, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC);
        long last = LocalDateTime.of(DATA_YEAR + 15, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC);

        // the instants where the standard offset changes: daily samples, then to the second
        List<Long> changes = new ArrayList<Long>();
        for (long t = first; t < last; t += 86400)
        {
            // Compares offsets one day apart, so only changes whose new offset still holds one day
            // later are found.
            if (std(rules, t) != std(rules, t + 86400))
            {
                // Binary search keeps lo at the old standard offset and hi at a different one,
                // ending with hi one second after lo, so hi is the first second of the new offset.
                long lo = t, hi = t + 86400;
                while (hi - lo > 1)
                {
                    long mid = (lo + hi) / 2;
                    if (std(rules, mid) == std(rules, t))
                        lo = mid;
                    else
                        hi = mid;
                }
                changes.add(hi);
            }
        }

        TimeZone tz = TimeZone.getTimeZone(id);
        String stdName = tz.getDisplayName(false, TimeZone.SHORT, Locale.ROOT);
        String dstName = tz.getDisplayName(true, TimeZone.SHORT, Locale.ROOT);

        List<ZoneOffsetTransition> transitions = rules.getTransitions();
        List<ZoneOffsetTransitionRule> lastRules = rules.getTransitionRules();
        // Year, in local time before the change, of the JDK's last listed transition; the JDK
        // rules for later years start the year after.
        int lastListedYear = transitions.isEmpty() ? FIRST_YEAR - 1
                : transitions.get(transitions.size() - 1).getDateTimeBefore().getYear();

        List<Era> eras = new ArrayList<Era>();
        // n changes give n + 1 eras; era i covers from its start second up to, not including, its
        // end second.
        for (int i = 0; i <= changes.size(); i++)
        {
            long start = i == 0 ? first : changes.get(i - 1);
            long end = i == changes.size() ? Long.MAX_VALUE : changes.get(i);
            Era era = new Era();
            era.stdOffset = std(rules, start);
            // The last era ends at the final second of MAX_YEAR; the others end at the UTC
            // date-time of the next change.
            era.until = i == changes.size() ? LocalDateTime.of(MAX_YEAR, 12, 31, 23, 59, 59)
                    : LocalDateTime.ofEpochSecond(end, 0, ZoneOffset.UTC);

            // Daylight saving time already in effect at the era's first second, in seconds above
            // its standard offset.
            int startSave = rules.getOffset(Instant.ofEpochSecond(start)).getTotalSeconds() - era.stdOffset;
            boolean hasDst = false;
            if (startSave != 0)
            {
                // the era begins in daylight saving time: a change at its first second
                LocalDateTime utc = LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC);
                // A one-year rule with time kind 1, at the UTC time of day of the start, holding
                // startSave.
                era.rules.add(new Rule(utc.getYear(), utc.getYear(), 1, utc.getMonthValue(), utc.getDayOfMonth(),
                        utc.toLocalTime().toSecondOfDay(), startSave));
            }
            // the listed changes inside the era, as rules in local standard time
            Map<String, List<Integer>> years = new TreeMap<String, List<Integer>>();
            Map<String, Rule> patterns = new HashMap<String, Rule>();
            for (ZoneOffsetTransition t : transitions)
            {
                long at = t.getInstant().getEpochSecond();
                // A transition exactly at the start is skipped: the startSave rule above already
                // covers it.
                if (at <= start || at >= end)
                    continue;
                // Times are given in local standard time, hence the era's fixed standard offset
                // rather than the offset before the change.
                LocalDateTime local = LocalDateTime.ofEpochSecond(at, 0, ZoneOffset.ofTotalSeconds(era.stdOffset));
                int day = local.getDayOfWeek().getValue() << 8;
                // A date within the month's last seven days becomes "last weekday"; others round
                // down to 1, 8, 15 or 22, e.g. Sunday 29 in a 31-day month gives 29 + 7 > 31, so
                // 0x1000 | 7 << 8 = 0x1700, and Sunday 8 or 14 gives (8 - 1) / 7 * 7 + 1 = 8, so
                // 0x708.
                if (local.getDayOfMonth() + 7 > local.toLocalDate().lengthOfMonth())
                    day |= 0x1000;
                else
                    day |= (local.getDayOfMonth() - 1) / 7 * 7 + 1;
                Rule r = new Rule(0, 0, 2, local.getMonthValue(), day, local.toLocalTime().toSecondOfDay(),
                        t.getOffsetAfter().getTotalSeconds() - era.stdOffset);
                // One pattern per key, and the years it occurs in, in the order of the
                // transitions, so each list is ascending.
                patterns.putIfAbsent(r.key(), r);
                years.computeIfAbsent(r.key(), k -> new ArrayList<Integer>()).add(local.getYear());
            }
            for (Map.Entry<String, List<Integer>> e : years.entrySet())
            {
                Rule p = patterns.get(e.getKey());
                List<Integer> ys = e.getValue();
                int from = ys.get(0);
                for (int k = 1; k <= ys.size(); k++)
                {
                    // Splits a key's years into runs of consecutive years, e.g. 1981, 1982, 1983,
                    // 1990 gives rules 1981-1983 and 1990-1990; unboxing makes the comparison
                    // numeric.
                    if (k == ys.size() || ys.get(k) != ys.get(k - 1) + 1)
                    {
                        era.rules.add(new Rule(from, ys.get(k - 1), p.flags, p.month, p.day, p.at, p.save));
                        if (k < ys.size())
                            from = ys.get(k);
                    }
                }
                hasDst = true;
            }
            // the JDK's rules for the years after the last listed change
            if (i == changes.size())
            {
                for (ZoneOffsetTransitionRule r : lastRules)
                {
                    // The JDK time definitions map to the Rule time kinds: UTC 1, standard 2, wall
                    // 0.
                    int kind = r.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.UTC ? 1
                            : r.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.STANDARD ? 2 : 0;
                    int day = r.getDayOfMonthIndicator();
                    DayOfWeek dow = r.getDayOfWeek();
                    // Only two cases are accepted: a day of month from 1 up, with or without a
                    // weekday, and -1 with a weekday, which the JDK uses for the last such
                    // weekday.
                    if (day < 0 && (day != -1 || dow == null))
                        throw new IllegalStateException(id + ": unsupported rule " + r);
                    if (dow != null)
                        day = day < 0 ? 0x1000 | dow.getValue() << 8 : dow.getValue() << 8 | day;
                    // A change at the end of the day is written as 86400 seconds, one past the
                    // last second of the day.
                    int at = r.isMidnightEndOfDay() ? 86400 : r.getLocalTime().toSecondOfDay();
                    era.rules.add(new Rule(lastListedYear + 1, MAX_YEAR, kind, r.getMonth().getValue(), day, at,
                            r.getOffsetAfter().getTotalSeconds() - r.getStandardOffset().getTotalSeconds()));
                    hasDst = true;
                }
            }
            // Accepted saves run from 0 to two hours in steps of ten minutes; anything else stops
            // the build.
            for (Rule r : era.rules)
                if (r.save < 0 || r.save > 7200 || r.save % 600 != 0)
                    throw new IllegalStateException(id + ": unsupported save " + r.save);

            if (era.rules.isEmpty())
            {
                // a fixed offset: the era's own save applies and no rules are read
                era.flags = 0x200;
                // A nonzero startSave always adds a rule above, so this branch runs only with
                // startSave 0.
                era.save = startSave;
            }
            else
            {
                // the save the next era starts with
                era.save = end == Long.MAX_VALUE ? 0
                        : rules.getOffset(Instant.ofEpochSecond(end)).getTotalSeconds() - std(rules, end);
            }
            // "standard/daylight" names only when the era has daylight saving time and the two
            // short names differ; otherwise just the standard name.
            era.format = (hasDst || startSave != 0) && !stdName.equals(dstName) ? stdName + "/" + dstName : stdName;
            eras.add(era);
        }
        return eras;
    }

    // ---------------------------------------------------------------- writer

    /**
     * A little-endian word writer with labels for positions that are filled in at the end.
     */
    static class Out
    {
        static class Label
        {
            /**
             * -1 until placed; offset 0 is never a placed value because the file starts with an
             * 80-byte gap, so finish treats 0 or less as unplaced.
             */
            int offset = -1;
        }

        private ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * Position of each reference word mapped to the label whose offset finish writes there.
         */
        private Map<Integer, Label> fixups = new HashMap<Integer, Label>();
        /**
         * One label per distinct string, in order of first use, which is the order finish writes
         * them in.
         */
        private Map<String, Label> strings = new LinkedHashMap<String, Label>();

        Out()
        {
            // bytes 0-79 are unused; the section list starts at 80
            data.write(new byte[80], 0, 80);
        }

        Label newLabel()
        {
            return new Label();
        }

        void place(Label l)
        {
            l.offset = data.size();
        }

        void word(int v)
        {
            // Low byte first; ByteArrayOutputStream.write keeps only the low eight bits of each
            // shifted value.
            data.write(v);
            data.write(v >> 8);
            data.write(v >> 16);
            data.write(v >> 24);
        }

        /** A position to fill in at the end; null writes 0. */
        void ref(Label l)
        {
            // The reference is recorded at the current size, which is where word writes its
            // placeholder.
            if (l != null)
                fixups.put(data.size(), l);
            word(0);
        }

        /** The position of a string, written once at the end; null writes 0. */
        void stringRef(String s)
        {
            // Equal strings share one label, so each text is stored once however often it is
            // referenced.
            ref(s == null ? null : strings.computeIfAbsent(s, k -> new Label()));
        }

        void date(LocalDateTime d)
        {
            // Six words: year, month, day, hour, minute, second.
            word(d.getYear());
            word(d.getMonthValue());
            word(d.getDayOfMonth());
            word(d.getHour());
            word(d.getMinute());
            word(d.getSecond());
        }

        void versionHeader(int fileType, int version, int[] date)
        {
            // Nine words: file type, a zero word, version and a date at midnight.
            word(fileType);
            word(0);
            word(version);
            date(LocalDateTime.of(date[0], date[1], date[2], 0, 0));
        }

        void sections(String[] ids, Label[] labels)
        {
            // Count, then eight bytes per section: a four-byte ASCII id and its position; an id
            // shorter than four bytes would make the write throw.
            word(ids.length);
            for (int i = 0; i < ids.length; i++)
            {
                byte[] id = ids[i].getBytes(StandardCharsets.US_ASCII);
                data.write(id, 0, 4);
                ref(labels[i]);
            }
        }

        void positionArray(List<Label> items)
        {
            word(items.size());
            for (Label l : items)
                ref(l);
        }

        /** StringHashTable: counts, then buckets of (name, position), linear probing. */
        void hashTable(Map<String, Label> entries)
        {
            // 2n + 1 buckets keep at least one bucket empty, so the probe loop ends, e.g. 3
            // entries give 7 buckets; an empty map gives a single empty bucket.
            int buckets = entries.size() * 2 + 1;
            String[] names = new String[buckets];
            for (String name : entries.keySet())
            {
                int ndx = (int)(hashKey(name) % buckets);
                // Linear probing: a taken bucket moves on to the next, wrapping to 0 after the
                // last.
                while (names[ndx] != null)
                    ndx = (ndx + 1) % buckets;
                names[ndx] = name;
            }
            word(entries.size());
            word(buckets);
            for (String name : names)
            {
                // Empty buckets write two zero words; filled ones a name position and a record
                // position.
                stringRef(name);
                ref(name == null ? null : entries.get(name));
            }
        }

        /** The hash of com.cyritro.binfile.StringHashTable. */
        static long hashKey(String s)
        {
            long hash = 0;
            for (int i = 0; i < s.length(); i++)
            {
                // Equal to hash * 65599 + char kept to 32 bits, over UTF-16 chars; "a" gives 0 *
                // 65599 + 97 = 97.
                hash = (hash << 6) + (hash << 16) - hash + s.charAt(i);
                hash &= 0xFFFFFFFFL;
            }
            // A final multiply by 3, so "a" hashes to 291.
            hash = (hash << 1) + hash;
            hash &= 0xFFFFFFFFL;
            return hash;
        }

        byte[] finish()
        {
            // Strings go after all other data, as zero-terminated UTF-8, so their positions are
            // known only now.
            for (Map.Entry<String, Label> e : strings.entrySet())
            {
                place(e.getValue());
                byte[] b = e.getKey().getBytes(StandardCharsets.UTF_8);
                data.write(b, 0, b.length);
                data.write(0);
            }
            // Pads the file to a whole number of four-byte words.
            while (data.size() % 4 != 0)
                data.write(0);
            byte[] bytes = data.toByteArray();
            // Patches each placeholder word, little-endian, with its label's offset; all labels
            // must be placed by now.
            for (Map.Entry<Integer, Label> f : fixups.entrySet())
            {
                int at = f.getKey(), v = f.getValue().offset;
                if (v <= 0)
                    throw new IllegalStateException("unplaced label at " + at);
                bytes[at] = (byte)v;
                bytes[at + 1] = (byte)(v >> 8);
                bytes[at + 2] = (byte)(v >> 16);
                bytes[at + 3] = (byte)(v >> 24);
            }
            return bytes;
        }
    }
}
