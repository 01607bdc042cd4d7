/*
 * Passes a place record only when its ZoneFlags report hasBit20.
 */
package com.cyritro.places.search.filter;

import com.cyritro.zone.flags.ZoneFlags;

public class FifthFlagFilter extends EntryFilterBase {

    @Override
    protected boolean matches(ZoneFlags flags) {
        return flags.hasBit20();
    }
}
