package com.cyritro.sdk.lib.places.zone.records;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.BinFileException;
import com.cyritro.binfile.FilePosition;
import com.cyritro.binfile.PositionArray;
import com.cyritro.binfile.Section;
import com.cyritro.binfile.SectionsHeader;
import com.cyritro.binfile.StringHashTable;

import java.io.InputStream;
import java.util.Locale;

/**
 * The places database: place records, the zone entries they point at, and the names in every
 * language for literal searches.
 */
public class RecordFile extends BinFile
{
    private PositionArray placeSection = null;
    private PositionArray zoneSection = null;
    private StringHashTable nameSection = null;

    /**
     * Sections claimed by handleSection are skipped and unknown names ignored; PLAC, ZIDX and NAME
     * must all be present.
     */
    public RecordFile(InputStream file) throws BinFileException
    {
        super(file);

        SectionsHeader sections = getSections();

        for (int index = 0; index < sections.size(); index++)
        {
            Section section = sections.get(index);
            String sectionName = section.getId();
            FilePosition posn = section.getPosition();

            if (handleSection(section))
                continue;

            if (sectionName.equals("PLAC"))
            {
                placeSection = new PositionArray(this, posn);
            }
            else if (sectionName.equals("ZIDX"))
            {
                zoneSection = new PositionArray(this, posn);
            }
            else if (sectionName.equals("NAME"))
            {
                nameSection = new StringHashTable(this, posn);
            }
        }

        if (placeSection == null || zoneSection == null || nameSection == null)
            throw new BinFileException("Did not find places, zones or names");
    }

    /**
     * The number of records, record 0 included; a record's id is its index.
     */
    public int getCount()
    {
        return placeSection.size();
    }

    public PlaceRecord getRecord(int index)
    {
        return new PlaceRecord(this, placeSection.get(index).copy());
    }

    public ZoneEntry getZoneEntry(int index)
    {
        return new ZoneEntry(this, zoneSection.get(index).copy());
    }

    /**
     * Looks up a name of a translated place, in any of its languages and ignoring case, and returns
     * the place's name in the default language; null for any other name.
     */
    public String translateName(String name)
    {
        FilePosition recordPosn = nameSection.lookup(name.trim().toLowerCase(Locale.ROOT));
        if (recordPosn.isAtStart())
            return null;

        return new PlaceRecord(this, recordPosn.copy()).getName();
    }
}
