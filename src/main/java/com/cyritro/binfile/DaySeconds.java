package com.cyritro.binfile;

/**
 * A type holding a day number together with time of day in seconds.
 */

public class DaySeconds
{

	/**
	 * The day number
	 */
	private int days;
	/**
	 * Second into the day.
	 */
	private int seconds;


	public DaySeconds(int days, int seconds)
	{
		this.days = days;
		this.seconds = seconds;
	}


	/**
	 * If the seconds count is out of range 0..86399, adjust days
	 * accordingly.
	 */
	private void normalize()
	{
		if (seconds < 0) {
			days += seconds / 86400 - 1;
			seconds = seconds % 86400 + 86400;
		}
		if (seconds >= 86400) {
			days += seconds / 86400;
			seconds %= 86400;
		}
	}


	public int getDays()
	{
		return days;
	}


	/**
	 * Add a duration to this object.
	 */
	public void add(DaySeconds duration)
	{
		duration.normalize();
		normalize();
		days += duration.getDays();
		seconds += duration.getSeconds();
		normalize();
	}


	public int getSeconds()
	{
		return seconds;
	}


	/**
	 * Convert to Unix Epoch.
	 */
	public long toEpochSeconds()
	{
		return (days - 719164) * 86400L + seconds;
	}
}
