/*
 * Date and time helpers built on Calendar, SimpleDateFormat and DateTimeUtils. Field extractors
 * take epoch seconds and a zone name, using GMT for a missing zone and the current time for zero
 * seconds. Place-aware formatters turn epoch seconds into milliseconds, get the place's local
 * Date2 from DateTimeUtils and format its hour and minute or its date, in 24-hour or 12-hour form.
 * It also builds GMT timestamps from calendar fields and decides from the time stored in
 * AppPreferences whether a weekly database update is due.
 */
package com.cyritro.meetingplanner.utils;

import android.content.Context;

import com.cyritro.binfile.Date2;
import com.cyritro.meetingplanner.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	//Seconds and minutes.
	private static int MINUTES_PER_DAY = 24 * 60;
	public static long QUARTER_HOUR_SECONDS = 15 * 60;
	public static long HOUR_SECONDS = 60 * 60;
	public static long MINUTE_SECONDS = 60L;
	public static int HOURS_PER_DAY = 24;
	public static long DAY_SECONDS = HOUR_SECONDS * HOURS_PER_DAY;

	//Date formats
	public static SimpleDateFormat DAY_MONTH_YEAR_FORMAT =
			new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

	/**
	 * One week in milliseconds, the minimum gap between database update runs checked by
	 * isDbUpdateDue.
	 */
	private static final long WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);

	/**
	 * Returns a month value from 0 to 11.
	 */
	public static int getMonth(final long epochSeconds, String zoneName) {
		// A null or empty zone name means GMT; the same defaults repeat in getDayOfMonth, getHour
		// and getYear.
		if (zoneName == null || zoneName.isEmpty()) {
			zoneName = "GMT";
		}
		long seconds = epochSeconds;
		// Zero seconds means now, so the instant at epoch zero itself cannot be queried.
		if (epochSeconds == 0L) {
			seconds = System.currentTimeMillis() / 1000L;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName));
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(final long epochSeconds, String zoneName) {
		if (zoneName == null || zoneName.isEmpty()) {
			zoneName = "GMT";
		}
		long seconds = epochSeconds;
		if (epochSeconds == 0L) {
			seconds = System.currentTimeMillis() / 1000L;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName));
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(final long epochSeconds, String zoneName) {
		if (zoneName == null || zoneName.isEmpty()) {
			zoneName = "GMT";
		}
		long seconds = epochSeconds;
		if (epochSeconds == 0L) {
			seconds = System.currentTimeMillis() / 1000L;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName));
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getYear(final long epochSeconds, String zoneName) {
		if (zoneName == null || zoneName.isEmpty()) {
			zoneName = "GMT";
		}
		long seconds = epochSeconds;
		if (epochSeconds == 0L) {
			seconds = System.currentTimeMillis() / 1000L;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName));
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar.get(Calendar.YEAR);
	}

	public static long getTimestampDaysFromNow(final int days) {

		// Uses the device's default zone. Example: at 14:37:12 with days 2 the result is 14:00:00
		// two calendar days later; leftover milliseconds are dropped by the division at the end.
		final Calendar calendar = Calendar.getInstance();

		//Clear minutes and seconds.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		//Add the number of days.
		calendar.add(Calendar.DATE, days);

		return calendar.getTimeInMillis() / 1000L;
	}

	/**
	 * Treats the fields as GMT; month is 0-based as in Calendar, so 0 is January.
	 */
	public static long toUnixTimestamp(final int year, final int month, final int dayOfMonth,
									   final int hourOfDay, final int minute) {

		final Calendar greg = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		greg.set(year, month, dayOfMonth, hourOfDay, minute, 0);

		// set leaves the current MILLISECOND in place; dividing by 1000 drops it, so the result is
		// whole seconds.
		final long time = greg.getTimeInMillis() / 1000L;

		AppLogger.debug(DateUtils.class, "T " + time);

		return time;
	}

	public static long getLocalEpochSeconds(final long epochSeconds, final int entryId) {
		// Seconds become milliseconds for DateTimeUtils, and the local Date2's epoch seconds are
		// returned.
		return DateTimeUtils.getLocalDateTime(entryId, epochSeconds * 1000L).getEpochSeconds();
	}

	public static long toGmtSeconds(final long seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(seconds * 1000);
		return calendar.getTimeInMillis() / 1000L;
	}

	public static long daysToSeconds(final int days) {
		// DAY_SECONDS is long, so the product is computed in long; for example 2 days gives
		// 172800.
		return days * DAY_SECONDS;
	}

	public static String formatWeekdayDate(int year, int month, int dayOfMonth) {

		// -1 in any field takes that field from the current GMT date; month is 0-based, matching
		// getMonth.
		if (year == -1) {
			year = getYear(0L, null);
		}

		if (month == -1) {
			month = getMonth(0L, null);
		}

		if (dayOfMonth == -1) {
			dayOfMonth = getDayOfMonth(0L, null);
		}

		// The calendar is in the default zone and keeps the current time of day; only the date is
		// replaced.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth);
		// Gives the full weekday name and the day number in the default locale, for example Monday
		// 5.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d");
		return dateFormat.format(calendar.getTime());
	}

	public static String formatMonthYear(int year, int month, int dayOfMonth) {

		if (year == -1) {
			year = getYear(0L, null);
		}

		if (month == -1) {
			month = getMonth(0L, null);
		}

		if (dayOfMonth == -1) {
			dayOfMonth = getDayOfMonth(0L, null);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
		return dateFormat.format(calendar.getTime());
	}

	public static String formatTimeOfDay(final long epochSeconds, final int entryId,
										 final boolean use24Clock, final boolean alwaysShowMinutes,
										 final boolean wrapMeridiem) {
		// Converts to milliseconds and resolves the place's local time, then formats only its hour
		// and minute.
		Date2 date = DateTimeUtils.getLocalDateTime(entryId, epochSeconds * 1000L);
		final int hour = date.getHour();
		final int minute = date.getMinute();
		return use24Clock
				? DateUtils.formatClockTime24(hour, minute, alwaysShowMinutes)
				: DateUtils.formatClockTime12(hour, minute, alwaysShowMinutes, wrapMeridiem);
	}

	public static String getMonthAbbreviation(final long epochSeconds, final int entryId) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(epochSeconds * 1000L);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
		return dateFormat.format(calendar.getTime());
	}

	public static String formatClockTime24(final int hour, final int minute,
										   final boolean alwaysShowMinutes) {

		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(hour);
		stringBuilder.append(":");
		if (minute < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(minute);

		//Minutes are always shown on 24 hour clocks.
		return stringBuilder.toString();
	}

	/**
	 * Examples: hour 0, minute 0 gives "12 AM"; hour 13, minute 5 gives "1:05 PM"; with
	 * wrapMeridiem the space is dropped and PM goes on a new line after 1:05.
	 */
	private static String formatClockTime12(final int hour, final int minute,
											final boolean alwaysShowMinutes,
											final boolean wrapMeridiem) {

		final StringBuilder stringBuilder = new StringBuilder();

		if (hour == 0 || hour == 12) {
			stringBuilder.append("12");
		} else if (hour > 12) {
			stringBuilder.append(hour % 12);
		} else {
			stringBuilder.append(hour);
		}

		// Minutes are left out only for a whole hour when alwaysShowMinutes is false.
		if (alwaysShowMinutes || minute != 0) {
			stringBuilder.append(minute < 10 ? ":0" : ":");
			stringBuilder.append(minute);
		}

		final String separator = wrapMeridiem ? "" : " ";
		if (wrapMeridiem) {
			stringBuilder.append("\n");
		}

		// Hours 12 to 23 are PM, 0 to 11 AM.
		if (hour >= 12) {
			stringBuilder.append(separator).append("PM");
		} else {
			stringBuilder.append(separator).append("AM");
		}

		return stringBuilder.toString();
	}

	public static boolean isDbUpdateDue(final Context context) {
		// With no stored run the last run reads as 0, so an update is due at once.
		return System.currentTimeMillis() - AppPreferences.getLastDbUpdateRun(context) >= WEEK_MILLIS;
	}

	/**
	 * The local date's epoch seconds already hold the place's offset, so they are formatted in UTC.
	 */
	public static String formatFullDate(final long epochSeconds, final int entryId) {
		final Date2 date = DateTimeUtils.getLocalDateTime(entryId, epochSeconds * 1000L);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("EE, MMM d yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		final long time = date.getEpochSeconds() * 1000L;
		return dateFormat.format(time);
	}
}
