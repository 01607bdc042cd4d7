package com.cyritro.sdk.lib.places.zone.records;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.FilePosition;

/**
 * The state or province record a place points at.
 */
public class StateRef
{
    private String state;

    public StateRef(BinFile file, FilePosition posn)
    {
        state = file.readStringRefAdvance(posn);
    }

    public String getState() { return state; }
}
