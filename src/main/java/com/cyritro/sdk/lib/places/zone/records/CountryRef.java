/*
 * Holds the country string read through one string reference at the given position of the file.
 */
package com.cyritro.sdk.lib.places.zone.records;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.FilePosition;

/**
 * The country record a place points at.
 */
public class CountryRef
{
    private String country;

    public CountryRef(BinFile file, FilePosition posn)
    {
        country = file.readStringRefAdvance(posn);
    }

    public String getCountry() { return country; }
}
