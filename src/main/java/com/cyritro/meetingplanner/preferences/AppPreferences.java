/*
 * Keeps app settings in one private SharedPreferences file, "app_preferences", with a typed getter
 * or setter per key plus generic int, string and boolean accessors for any key. Each write calls
 * edit() then apply(), so the in-memory value changes at once and the disk write happens in the
 * background. Default places are stored as a query string of integer keys to strings, built and
 * parsed by QueryParams, and getDefaultPlacesMap turns that string back into an insertion-ordered
 * map.
 */
package com.cyritro.meetingplanner.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyritro.meetingplanner.utils.QueryParams;

import java.util.LinkedHashMap;

public class AppPreferences {

	// Preferences
	// An empty map yields an empty string, so with nothing stored the default places list is
	// empty.
	public static final String defaultPlaces = QueryParams.toQueryString(new LinkedHashMap<Integer, String>());

	public static SharedPreferences getSharedPreferences(final Context context) {
		// MODE_PRIVATE limits the file to this app; every accessor looks it up again by name, and
		// the framework hands back the same instance for the same name.
		return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	public static boolean isPaidUser(final Context context) {
		// Defaults to false when nothing is stored.
		return getSharedPreferences(context).getBoolean("paid-user", false);
	}

	public static boolean isUse24HourClock(final Context context) {
		return getSharedPreferences(context).getBoolean("use_24_hour_clock", false);
	}

	public static boolean isIncludeCityNameInSearch(final Context context) {
		// The six search flags all default to true, so each field is searched until its flag is
		// stored as false.
		return getSharedPreferences(context).getBoolean("include_city_name_in_search", true);
	}

	public static boolean isIncludeAliasInSearch(final Context context) {
		return getSharedPreferences(context).getBoolean("include_alias_in_search", true);
	}

	public static boolean isIncludeCountryIsoInSearch(final Context context) {
		return getSharedPreferences(context).getBoolean("include_country_iso_in_search", true);
	}

	public static boolean isIncludeOtherNamesInSearch(final Context context) {
		return getSharedPreferences(context).getBoolean("include_other_names_in_search", true);
	}

	public static boolean isIncludeCountryNamesInSearch(final Context context) {
		return getSharedPreferences(context).getBoolean("include_country_names_in_search", true);
	}

	public static boolean isIncludeStateNamesInSearch(final Context context) {
		return getSharedPreferences(context).getBoolean("include_state_names_in_search", true);
	}

	public static String getTzdbName(final Context context) {
		// With no stored name the fixed value tad-tz.appdb is returned; clearTzdbName removes the
		// key and so restores this default.
		return getSharedPreferences(context).getString("tzdbname", "tad-tz.appdb");
	}

	public static void clearTzdbName(final Context context) {
		getSharedPreferences(context).edit().remove("tzdbname").apply();
	}

	public static void setTzdbVersion(final Context context, final int tzdbVersion) {
		// No typed getter exists for this key; getIntPref with "tzdbversion" reads it.
		getSharedPreferences(context).edit().putInt("tzdbversion", tzdbVersion).apply();
	}

	public static long getLastDbUpdateRun(final Context context) {
		// Stored in milliseconds; zero, the value when nothing is stored, makes
		// DateUtils.isDbUpdateDue report an update as due. The key spelling must stay unchanged or
		// stored values are no longer found.
		return getSharedPreferences(context).getLong("tad_db_update_las_run", 0L);
	}

	public static void setLastDbUpdateRun(final Context context, final long ms) {
		getSharedPreferences(context).edit().putLong("tad_db_update_las_run", ms).apply();
	}

	public static void setTzdbName(final Context context, final String tzdbName) {
		getSharedPreferences(context).edit().putString("tzdbname", tzdbName).apply();
	}

	public static void clearTzdbVersion(final Context context) {
		getSharedPreferences(context).edit().remove("tzdbversion").apply();
	}

	public static String getDefaultPlaces(final Context context) {
		return getSharedPreferences(context).getString("default_places", defaultPlaces);
	}

	public static void setDefaultPlaces(final Context context, final String defaultplaces) {
		getSharedPreferences(context).edit().putString("default_places", defaultplaces).apply();
	}

	public static LinkedHashMap<Integer, String> getDefaultPlacesMap(final Context context) {
		final LinkedHashMap<Integer, String> entryIds = new LinkedHashMap<>();
		final String entryIdsQueryString = getDefaultPlaces(context);

		// Empty means no places; parsing it would split into one empty token that Integer.valueOf
		// rejects with NumberFormatException.
		if (!entryIdsQueryString.equals("")) {
			// Example: "12=a&7=b" gives {12=a, 7=b} in stored order.
			return QueryParams.parseQueryString(entryIdsQueryString);
		} else {
			return entryIds;
		}
	}

	/**
	 * Generic accessors use the same file as the typed ones, so reading a key with a different
	 * type than it was stored with throws ClassCastException.
	 */
	public static int getIntPref(final Context context, final String name, final int def) {
		return getSharedPreferences(context).getInt(name, def);
	}

	public static void setIntPref(final Context context, final String name, final int value) {
		getSharedPreferences(context).edit().putInt(name, value).apply();
	}

	public static String getStringPref(final Context context, final String name, final String def) {
		return getSharedPreferences(context).getString(name, def);
	}

	public static void setStringPref(final Context context, final String name, final String value) {
		getSharedPreferences(context).edit().putString(name, value).apply();
	}

	public static boolean getBooleanPref(final Context context, final String name, final boolean def) {
		return getSharedPreferences(context).getBoolean(name, def);
	}

	public static void setBooleanPref(final Context context, final String name, final boolean value) {
		getSharedPreferences(context).edit().putBoolean(name, value).apply();
	}
}
