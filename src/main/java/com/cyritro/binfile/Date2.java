package com.cyritro.binfile;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date and time as stored in the binary files.
 *
 * <p>Day arithmetic takes the switch from the Julian to the Gregorian
 * calendar at a reference date into account.</p>
 */
public class Date2
	implements Comparable
{

	/**
	 * The days before a Gregorian month that is not leap year.
	 */
	public static final int[] daysBeforeMonth = {
		0, 0, 31, 28 + 31, 31 + 28 + 31, 30 + 31 + 28 + 31,
		31 + 30 + 31 + 28 + 31, 30 + 31 + 30 + 31 + 28 + 31,
		31 + 30 + 31 + 30 + 31 + 28 + 31, 31 + 31 + 30 + 31 + 30 + 31 + 28 + 31,
		30 + 31 + 31 + 30 + 31 + 30 + 31 + 28 + 31, 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31 + 28 + 31,
		30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31 + 28 + 31
	};
	/**
	 * Number of days in a month.
	 */
	public static final int[] daysInMonth = {
		0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};
	/** The UTC time zone. */
	private static final TimeZone gmt = TimeZone.getTimeZone("GMT");
	/**
	 * Calendar reform date; a default is used when this is null.
	 */
	private Date2 reference = null;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;


	/**
	 * Create a date set to the current time.
	 */
	public Date2()
	{
		this(1970, 1, 1);
		setEpochSeconds(new Date().getTime() / 1000);
	}


	public Date2(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
	}


	public Date2(int year, int month, int day, int hour, int minute, int second)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}


	/**
	 * Read a date from the file.
	 */
	public Date2(BinFile file, FilePosition ptr)
	{
		year = file.readUInt(ptr);
		month = file.readUInt(ptr);
		day = file.readUInt(ptr);
		hour = file.readUInt(ptr);
		minute = file.readUInt(ptr);
		second = file.readUInt(ptr);
	}


	public Date2(Date2 other)
	{
		copyFrom(other);
	}


	/**
	 * Given a month, return a day count.
	 * <p>It depends on the calendar.</p>
	 */
	private int daysInMonthOf(int year, int month, int calendar)
	{
		Date2 ref = referenceFor(calendar);
		int refYear = ref.year;
		if (month == 2) {
			// Feb
			if (year % 4 != 0) {
				return 28; // a short month
			}
			if (calendar == 21 || calendar == 24) {
				if (year == 1712) {
					return 30;
				}
				if (year == 1700) {
					return 28;
				}
			}
			int jType = 0;
			if (refYear > year) {
				// Julian type
				if (year % 4 == 0) {
					jType = 1;
				}
			} else if (refYear < year) {
				// Gregorian type
				if (year % 4 == 0) {
					jType++;
				}
				if (year % 100 == 0) {
					jType--;
				}
				if (year % 400 == 0) {
					jType++;
				}
			} else {
				if (ref.month > month) {
					jType = 1; // a leap year
				} else if (ref.month <= month) {
					// Gregorian rule in the reform year
					if (year % 4 == 0) {
						jType++;
					}
					if (year % 100 == 0) {
						jType--;
					}
					if (year % 400 == 0) {
						jType++;
					}
					if (ref.month == 2) {
						jType -= year / 100 - year / 400 - 2;
					}
				}
			}
			return 28 + jType;
		} // month != 2

		if (refYear == year && month == ref.month) {
			// the month of the reform loses the skipped days
			return daysInMonth[month] - year / 100 + year / 400 + 2;
		}

		return daysInMonth[month];
	}


	/**
	 * Add a known DaySeconds duration to this date/time, using the
	 * default calendar.
	 * @param duration The duration to add, in days and seconds.
	 */
	private void addDuration(DaySeconds duration)
	{
		applyDuration(duration, defaultCalendar());
	}


	/**
	 * Add a known DaySeconds duration to this date/time.
	 * @param duration The duration to add, in days and seconds.
	 * @param calendar The calendar in use.
	 */
	private void applyDuration(DaySeconds duration, int calendar)
	{
		Date2 ref = getReference();
		int refYear = ref.getYear();
		int refMonth = ref.getMonth();
		int refDay = ref.getDay();
		if (duration.getDays() == 0) {
			// the seconds in the start date
			int dsec = hour * 3600 + minute * 60 + second;
			dsec += duration.getSeconds(); // the seconds in the
			// answer date (no roll over)
			if (dsec >= 0 && dsec < 86400) {
				hour = dsec / 3600;
				minute = dsec / 60 % 60;
				second = dsec % 60;
				return;
			}
			if (year > refYear + 1) { // well after the reform
				if (dsec < 0 && dsec >= -86400) {
					dsec += 86400;
					day--;
				} else if (dsec >= 86400 && dsec < 172800) {
					dsec -= 86400;
					day++;
				} else {
					// more than one day; use the full computation
					dsec = -1;
				}

				if (dsec >= 0) {
					// moved by one day
					hour = dsec / 3600;
					minute = dsec / 60 % 60;
					second = dsec % 60;
					if (day > 28 && day > daysInMonthOf(year, month, calendar)) {
						day -= daysInMonthOf(year, month, calendar);
						month++;
					}
					if (day < 1) {
						day += (month == 1) ? 31 : daysInMonthOf(year, month - 1, calendar);
						month--;
					}
					if (month > 12) {
						month -= 12;
						year++;
					} else if (month < 1) {
						month += 12;
						year--;
					}

					return;
				}
			} // year > refyear + 1
		} // days == 0

		// add the duration to the day count
		DaySeconds jds = toDaySeconds();
		jds.add(duration);

		// the resulting day number
		int days = jds.getDays();

		// step over the days that the Swedish calendar skipped
		boolean oops = ((calendar == 21 || calendar == 24) && days >= 620924 && days < 625308);
		if (oops) {
			if (++days == 625308) {
				oops = true;
			} else {
				oops = false;
			}
		}

		// compute estimated year
		int ans_y = (days * 4 + 3) / 1461 + 1;

		int dom; // day of month
		int ans_m; // month

		// whether the Gregorian algorithm applies
		boolean useGregorian;
		if (ans_y <= refYear) {
			int y = ans_y - 1;
			int m = days - y * 365 - y / 4; // days into year

			if (oops) {
				m = 366;
				ans_y--;
			}

			// find current julian month
			for (ans_m = 1; ans_m <= 12; ans_m++) {
				int len = daysInMonth[ans_m];
				if (ans_m == 2 && ans_y % 4 == 0) {
					len = 29;
					// Swedish calendar exceptions
					if (calendar == 21 || calendar == 24) {
						if (ans_y == 1712) {
							len = 30;
						}
						if (ans_y == 1700) {
							len = 28;
						}
					}

				}
				if (m >= len) {
					m -= len;
				} else {
					break;
				}
			}
			if (ans_m > 12) {
				ans_m = 1;
			}

			dom = m + 1;

			// on or after the reference date in the reference year
			useGregorian = (ans_y == refYear && ans_m >= refMonth && (ans_m != refMonth || dom >= refDay));
		} else {
			dom = 1;
			ans_m = 1;
			useGregorian = true;
		}

		if (useGregorian) { // use Gregorian algorithm
			int d1 = days - 1;
			ans_y = ((days - 2 + d1 * 4 / 146097 - d1 / 146097) * 4 + 3) / 1461 + 1;
			int gy = ans_y - 1;
			int m = days - gy * 365 - gy / 4 + gy / 100 - gy / 400 - 2; // days into year

			for (int mon = 1; mon <= 12; mon++) { // find current gregorian month
				int len = daysInMonth[mon];
				if (mon == 2 && ans_y % 4 == 0 && (ans_y % 100 != 0 || ans_y % 400 == 0)) {
					len = 29;
				}
				if (m < len) {
					ans_m = mon;
					break;
				}
				m -= len;
			}
			dom = m + 1;
		}

		// Put ourselves in the right day, 0..86399.
		int dsec = jds.getSeconds();
		year = ans_y;
		month = ans_m;
		day = dom;
		hour = dsec / 3600;
		minute = dsec / 60 % 60;
		second = dsec % 60;
	}


	private boolean isLeapYear(int year, int calendar)
	{
		Date2 ref = referenceFor(calendar);
		boolean greg = false;
		if (year > ref.year || (year == ref.year && 2 < ref.month)) {
			greg = true;
		}
		if (greg) {
			return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		}
		return year % 4 == 0;
	}


	/**
	 * Return the length of a gregorian month, allowing for the swedish
	 * exceptions.
	 * @param  year The year where the month is found
	 * @param  month The month's ordinal number
	 * @param  calendar The calendar in use
	 * @return The number of days in the month
	 */
	private int getMonthLength(int year, int month, int calendar)
	{
		assert (month >= 1 && month <= 12);

		if (month == 2) {
			int fl = 28;

			if (calendar == 21 || calendar == 24) {
				if (year == 1712) {
					return 30;
				}
				if (year == 1700) {
					return 28;
				}
			}

			if (isLeapYearOf(year)) {
				return 1 + fl;
			}

			return fl;
		}

		return daysInMonth[month];
	}


	/**
	 * Return the current calendar.
	 * @return The kind of calendar in use
	 */
	private int defaultCalendar()
	{
		return 1;
	}


	/**
	 * Return the default reference date for the current calendar.
	 */
	private Date2 getReference()
	{
		return referenceFor(defaultCalendar());
	}


	/**
	 * Calculate the day number and seconds of day for the default calendar.
	 * @return The day and second count
	 */
	private DaySeconds toDaySeconds()
	{
		return toDaySecondsFor(defaultCalendar());
	}


	/**
	 * Return the current reference date.
	 * @param calendar The specific calendar in use.
	 */
	private Date2 referenceFor(int calendar)
	{
		if (reference != null) {
			return reference;
		}
		return new Date2(1752, 9, 3);
	}


	/**
	 * Calculate the day number and seconds of day, counting Julian days
	 * before the reference date and Gregorian days after it.
	 * @param calendar The calendar in focus
	 * @return The day and second count
	 */
	private DaySeconds toDaySecondsFor(int calendar)
	{
		int day2 = 0;

		int ref_year = 1752;
		int ref_month = 9;
		int ref_day = 3;

		if (!(year == 1 && month == 1 && day == 1)) {
			if (calendar != 0) {
				Date2 ref = referenceFor(calendar);
				ref_year = ref.year;
				ref_month = ref.month;
				ref_day = ref.day;
			}

			// difference between the Julian and the Gregorian count
			int before_ref_adj;
			if (year > 1) {
				int y;
				if (year < ref_year) {
					y = year;
				} else {
					y = ref_year;
				}

				int full = y - 1; // # of full years preceding

				// Julian days of the full years
				day2 = (full * 365) + (full / 4);

				// one day less within the Swedish calendar period
				if ((calendar == 21 || calendar == 24) && y > 1700 && y <= 1712 && year <= 1712) {
					day2--;
				}

				int gy = year - 1;
				int greg_days = (gy * 365) + (gy / 4) - (gy / 100) + (gy / 400) + 2;

				before_ref_adj = day2 - greg_days;

				if (year > ref_year) {
					day2 = greg_days;
				}

			} else {
				if (year <= 0) {
					day2 = (year - 1) * 365 - (-year + 4) / 4;
				}
				before_ref_adj = 0;
			}
			if (month > 1) { // And now; details ...
				for (int m = 1; m < month; m++) {
					day2 += getMonthLength(year, m, calendar);
				}
			}
			day2 += day - 1;

			if (ref_year == year && month >= ref_month) {
				// after the reference date in the reference year
				if (month > ref_month || day > ref_day) {
					day2 -= before_ref_adj; // compensate
					if (1700 == year) {
						day2--;
					}
				}
			}
		}

		return new DaySeconds(day2, hour * 3600 + minute * 60 + second);
	}


	/**
	 * Return the year.
	 * @return The year
	 */
	public int getYear()
	{
		return year;
	}


	/**
	 * Set the year.
	 * @param year The new year
	 */
	public void setYear(int year)
	{
		this.year = year;
	}


	/**
	 * Add the given number of seconds to this date and time.  Starting
	 * from 1970-01-01 00:00:00, this sets the date from Unix epoch seconds.
	 *
	 * @param epochSeconds a number of seconds
	 */
	public void setEpochSeconds(long epochSeconds)
	{
		int days = (int)(epochSeconds / 86400);
		int seconds = (int)(epochSeconds - days * 86400L);
		addDuration(new DaySeconds(days, seconds));
	}


	/**
	 * Copy date values from another Date object.
	 *
	 * @param other The other date instance.
	 */
	public void copyFrom(Date2 other)
	{
		year = other.year;
		month = other.month;
		day = other.day;
		hour = other.hour;
		minute = other.minute;
		second = other.second;
	}


	/**
	 * Return the month, 1..12.
	 */
	public int getMonth()
	{
		return month;
	}


	/**
	 * Compare this date and time to the other.
	 */
	public int compareDate(Date2 other)
	{
		if (year > other.year) {
			return 1;
		}
		if (year < other.year) {
			return -1;
		}
		if (month > other.month) {
			return 1;
		}
		if (month < other.month) {
			return -1;
		}
		if (day > other.day) {
			return 1;
		}
		if (day < other.day) {
			return -1;
		}
		if (hour > other.hour) {
			return 1;
		}
		if (hour < other.hour) {
			return -1;
		}
		if (minute > other.minute) {
			return 1;
		}
		if (minute < other.minute) {
			return -1;
		}
		if (second > other.second) {
			return 1;
		}
		if (second < other.second) {
			return -1;
		}
		return 0;
	}


	public void setMonth(int month)
	{
		this.month = month;
	}


	/**
	 * Return the day of the month.
	 */
	public int getDay()
	{
		return day;
	}


	public void setDay(int day)
	{
		this.day = day;
	}


	@Override
	public int compareTo(Object o)
	{
		return compareDate((Date2)o);
	}


	public int getHour()
	{
		return hour;
	}


	public void setHour(int hour)
	{
		this.hour = hour;
	}


	public int getMinute()
	{
		return minute;
	}


	public void setMinute(int minute)
	{
		this.minute = minute;
	}


	/**
	 * Return the equivalent
	 * seconds.
	 */
	public long getEpochSeconds()
	{
		DaySeconds ds = toDaySeconds();
		return ds.toEpochSeconds();
	}


	public void setSecond(int second)
	{
		this.second = second;
	}


	/**
	 * Return true if this is a leap year for the year passed in.
	 */
	public boolean isLeapYearOf(int year)
	{
		return isLeapYear(year, defaultCalendar());
	}


	/**
	 * Add the given number of seconds to this date and time.
	 */
	public void addSeconds(int seconds)
	{
		addDuration(new DaySeconds(0, seconds));
	}


	/**
	 * Return a string representation of the date in YYYY-MM-DDTHH:MM:SS
	 * (no time zone suffix).
	 */
	@Override
	public String toString()
	{
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
