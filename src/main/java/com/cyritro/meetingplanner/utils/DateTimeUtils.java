/*
 * Resolves a place by entry ID through the PlaceSearch singleton and hands it with a date to
 * LocalTimeCalculator, either to get the place's local Date2 for an instant or to get its zone
 * name.
 */
package com.cyritro.meetingplanner.utils;

import com.cyritro.lib.tz.core.calc.LocalTimeCalculator;
import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.binfile.Date2;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeUtils {

	public static Date2 getLocalDateTime(int entryId, long millis) {
		PlaceRecord place = PlaceSearch.getInstance().getEntry(entryId);
		LocalTimeCalculator calc;
		if (millis != 0) {
			// Fields are read in GMT and MONTH is shifted up by one from Calendar's 0-11, so the
			// calculator gets the instant as a UTC wall time.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(millis);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			final Date2 date = new Date2(year, month, day, hourOfDay, minute, second);
			calc = new LocalTimeCalculator(place, date);
		} else {
			// Zero millis skips the breakdown and uses a no-argument Date2.
			calc = new LocalTimeCalculator(place, new Date2());
		}
		return calc.getLocalTime().getTime();
	}

	public static String getZoneName(PlaceRecord place) {
		LocalTimeCalculator calc = new LocalTimeCalculator(place, new Date2());
		final String zoneName = calc.getZoneName();
		// A null or empty calculated name falls back to the name of the place's zone record.
		if (zoneName == null || "".equals(zoneName)) {
			return place.getZone().getName();
		}
		return zoneName;
	}
}
