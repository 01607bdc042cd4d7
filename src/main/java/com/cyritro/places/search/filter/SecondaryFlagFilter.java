/*
 * Passes a place record only when its ZoneFlags report hasBit1.
 */
package com.cyritro.places.search.filter;

import com.cyritro.zone.flags.ZoneFlags;

public class SecondaryFlagFilter extends EntryFilterBase {

        @Override
        protected boolean matches(ZoneFlags flags) {
            return flags.hasBit1();
        }
}
