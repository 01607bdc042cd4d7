/*
 * Reads a link record, two names and the position of the record it points to; ZoneRules.getZone
 * follows getRecord to load the target zone.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.FilePosition;

public class ZoneLink
{
    private String fromName = null;
    private String toName = null;
    private FilePosition linkRef = null;

    public ZoneLink(BinFile file, FilePosition posn)
    {
        fromName = file.readStringRefAdvance(posn);
        toName = file.readStringRefAdvance(posn);
        linkRef = file.readPositionRefAdvance(posn);

    }

    public FilePosition getRecord() { return linkRef; }

}
