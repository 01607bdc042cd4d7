/*
 * True only for a non-null string that is not empty after trim().
 */
package com.cyritro.meetingplanner.utils;

public class StringUtils {

	public static boolean isNotBlank(final String source) {
		return source != null && !source.trim().isEmpty();
	}
}
