/*
 * Passes a place record only when its ZoneFlags report hasBit40.
 */
package com.cyritro.places.search.filter;

import com.cyritro.zone.flags.ZoneFlags;

public class SixthFlagFilter extends EntryFilterBase {

    @Override
    protected boolean matches(ZoneFlags flags) {
        return flags.hasBit40();
    }
}
