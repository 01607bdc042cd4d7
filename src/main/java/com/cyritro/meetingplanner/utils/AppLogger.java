/*
 * Wraps android.util.Log with the tag "TAD - " plus the caller's simple class name; both methods
 * emit nothing, since isLoggingEnabled returns false.
 */
package com.cyritro.meetingplanner.utils;

import android.util.Log;

public class AppLogger {

	@SuppressWarnings("all")
	private static boolean isLoggingEnabled() {
		return false;
	}

	public static void debug(final Class clazz, final String message) {
		if (isLoggingEnabled()) {
			Log.d("TAD - " + clazz.getSimpleName(), message);
		}
	}

	public static void info(final Class clazz, final String message) {
		if (isLoggingEnabled()) {
			Log.i("TAD - " + clazz.getSimpleName(), message);
		}
	}
}
