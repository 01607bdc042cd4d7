/*
 * Snaps a minute count to the nearest multiple of snap, rounding halfway values up.
 */
package com.cyritro.meetingplanner.utils;

public class RoundingUtils {

    public static int roundToNearest(final int minutes, final int snap) {
        final int remainder = minutes % snap;
        // Example: 22 with snap 15 leaves remainder 7, and 14 < 15 gives 15; 23 gives 30.
        if (remainder * 2 < snap) return minutes - remainder;
        else return minutes + (snap - remainder);
    }
}
