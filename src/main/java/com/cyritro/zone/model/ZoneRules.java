/*
 * Opens a binary rules file through the BinFile base class and indexes its sections: ZONE, RULE,
 * LINK and PREL as string hash tables and GTRA as a date array, after the base class claims any
 * section it handles itself. ZONE and RULE must both be present. Zones are built on first request
 * by name and kept in zonesByName; rule sets are parsed on first request by file position and kept
 * in infoCache, which eras reach through getDefinition.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.BinFileException;
import com.cyritro.binfile.DateArray;
import com.cyritro.binfile.FilePosition;
import com.cyritro.binfile.Section;
import com.cyritro.binfile.SectionsHeader;
import com.cyritro.binfile.StringHashTable;

import java.io.InputStream;
import java.util.HashMap;

public class ZoneRules extends BinFile
{
    private HashMap<String, Zone> zonesByName;
    private HashMap<FilePosition, ZoneDefinition> infoCache;


    private StringHashTable zoneSection= null;
    private StringHashTable ruleSection= null;
    private StringHashTable linkSection = null;
    private StringHashTable prelSection = null;
    private DateArray gtraSection = null;

    public ZoneRules(InputStream file) throws BinFileException
    {
        super(file);
        zoneSection = null;
        ruleSection = null;
        linkSection = null;
        prelSection = null;

        SectionsHeader sections = getSections();

        for(int index =0; index < sections.size(); index++)
        {
            Section section = sections.get(index);
            String sectionName = section.getId();
            FilePosition posn = section.getPosition();

            // Sections the base class handles are skipped here.
            if ( handleSection(section))
                continue;

            if ( sectionName.equals("ZONE"))
            {
                zoneSection = new StringHashTable(this, posn);
            }
            else if ( sectionName.equals("RULE"))
            {
                ruleSection = new StringHashTable(this, posn);
            }
            else if ( sectionName.equals("LINK"))
            {
                linkSection = new StringHashTable(this, posn);
            }
            else if ( sectionName.equals("PREL"))
            {
                prelSection = new StringHashTable(this, posn);
            }
            else if ( sectionName.equals("GTRA"))
            {
                gtraSection = new DateArray(this, posn);
            }
        }

        // LINK, PREL and GTRA may be absent and then stay null.
        if ( zoneSection == null || ruleSection == null)
            throw new BinFileException("Did not find zones or rules");

        initInfoCache();
        initZonesByName();
    }

    private void initInfoCache()
    {
        infoCache =  new HashMap<FilePosition, ZoneDefinition>();
    }

    private void initZonesByName()
    {
        zonesByName = new HashMap<String, Zone>();
    }

    /**
     * Returns the cached zone if there is one; otherwise looks the name up in ZONE and then in
     * LINK, following a link to its target record, and returns null when neither yields a position
     * past the file start. synchronized so concurrent callers do not interleave cache updates and
     * parsing.
     */
    public synchronized Zone getZone(String zoneName)
    {
        Zone zone = zonesByName.get(zoneName);
        if(zone != null)
           return zone;

        FilePosition recordPosn = zoneSection.lookup(zoneName);
        if ( recordPosn.isAtStart())
        {
            // LINK is optional; without it an unknown name is simply not found.
            if (linkSection == null)
                return null;
            FilePosition linkPosn = linkSection.lookup(zoneName);
            if (linkPosn.isAtStart() )
                return null;
            ZoneLink link = new ZoneLink(this, linkPosn);
            recordPosn = link.getRecord();
            if ( recordPosn.isAtStart())
                return null;
        }
        zone = new Zone(this, recordPosn);

        // The cache key is the requested name, so an alias and its target each get their own Zone
        // object.
        zonesByName.put(zoneName, zone);

        return zone;
    }

    /**
     * A position at the file start means no rule set and yields null. Parsing uses a copy of
     * position, so the cached key still points at the record start rather than past it.
     */
    ZoneDefinition getDefinition(FilePosition position)
    {
        if(position.isAtStart())
            return null;

        ZoneDefinition definition = infoCache.get(position);
        if(definition == null)
        {
            definition = new ZoneDefinition(this, position.copy());
            infoCache.put(position, definition);
        }
        return definition;
    }

}
