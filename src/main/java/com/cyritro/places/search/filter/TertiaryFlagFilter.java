/*
 * Passes a place record only when its ZoneFlags report hasBit100.
 */
package com.cyritro.places.search.filter;

import com.cyritro.zone.flags.ZoneFlags;

public class TertiaryFlagFilter extends EntryFilterBase {

        @Override
        protected boolean matches(ZoneFlags flags) {
            return flags.hasBit100();
        }
}
