package com.cyritro.sdk.lib.places.zone.records;

import com.cyritro.binfile.FilePosition;
import com.cyritro.binfile.Translations;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.zone.model.Zone;

/**
 * One place of the places database.
 */
public class PlaceRecord
{
    private RecordFile file;
    private int id;
    private String name;
    private Translations translations;
    private String otherName;
    private String iso;
    private FilePosition countryRef;
    private FilePosition stateRef;
    private int zoneIndex;
    private int flags;
    private int extraFlags;

    /**
     * Field order follows the record: id, name, translations, other name, ISO code, country and
     * state references, zone index and the two flag words. Missing strings and references are 0.
     */
    public PlaceRecord(RecordFile file, FilePosition posn)
    {
        this.file = file;
        id = file.readUInt(posn);
        name = file.readStringRefAdvance(posn);
        translations = file.readTranslations(posn);
        otherName = file.readStringRefAdvance(posn);
        iso = file.readStringRefAdvance(posn);
        countryRef = file.readPositionRefAdvance(posn);
        stateRef = file.readPositionRefAdvance(posn);
        zoneIndex = file.readUInt(posn);
        flags = file.readUInt(posn);
        extraFlags = file.readUInt(posn);
    }

    public int getId() { return id; }

    /**
     * The name in the language set by Translations.setDefaultId, or the English name when the
     * place has no name in that language.
     */
    public String getName()
    {
        if (translations != null)
        {
            String translated = translations.getTranslation(0);
            if (translated != null && !translated.isEmpty())
                return translated;
        }
        return name;
    }

    public String getOtherName() { return otherName; }
    public String getIso() { return iso; }

    public CountryRef getCountryRef()
    {
        if (countryRef.isAtStart())
            return null;
        return new CountryRef(file, countryRef.copy());
    }

    public StateRef getStateRef()
    {
        if (stateRef.isAtStart())
            return null;
        return new StateRef(file, stateRef.copy());
    }

    public int getZoneIndex() { return zoneIndex; }
    public int getFlags() { return flags; }
    public int getExtraFlags() { return extraFlags; }

    public ZoneEntry getTimeZone()
    {
        return file.getZoneEntry(zoneIndex);
    }

    /**
     * The place's zone from the zone rules PlaceSearch holds, so an update takes effect.
     */
    public Zone getZone()
    {
        return PlaceSearch.getInstance().lookup(getTimeZone().getZoneId());
    }

    /**
     * The id of the zone the place's offsets come from, e.g. "Europe/Oslo".
     */
    public String getZoneId()
    {
        return getTimeZone().getZoneId();
    }
}
