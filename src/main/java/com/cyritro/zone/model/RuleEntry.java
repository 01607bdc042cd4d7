/*
 * Holds one rule read from the binary rules file: its year range, time-type flags, month, an
 * encoded day, the time of day and save offset in seconds, and a letter. Zone reads these to
 * generate transitions, and computeDayOfMonth turns the encoded day into a real day of the month.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.Date2;
import com.cyritro.binfile.FilePosition;

public class RuleEntry
{
    private int fromYear, toYear, flags, month, day, atTime, offset;
    private String letter;

    /**
     * Reads seven integers and one string reference in this fixed order, advancing posn so the
     * next entry starts right after this one.
     */
    public RuleEntry(BinFile file, FilePosition posn)
    {
        fromYear = file.readUInt(posn);
        toYear = file.readUInt(posn);
        flags = file.readUInt(posn);
        month = file.readUInt(posn);
        day = file.readUInt(posn);
        atTime = file.readUInt(posn);
        offset = file.readUInt(posn);
        letter = file.readStringRefAdvance(posn);
    }
    public int getFromYear() { return fromYear; }

    /**
     * The low byte of day is a day of the month; bits 0xF00 hold a weekday number and bit 0x1000
     * asks for the last such weekday. The result is the first day on or after the starting day
     * with a matching weekday number; a zero weekday with other bits set gives 1.
     */
    public int computeDayOfMonth(int year, int month, int day)
    {
        int weekday;
        int dayOfMonth;
        int plainDay;
        int mjd;

        plainDay = day & 0xFF;

        // a plain day of the month carries no weekday bits
        if (plainDay == day)
            return day;

        weekday = (day & 0xF00) >> 8;
        if (weekday != 0)
        {
            boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

            // mjd is built from year and month so that (day - 1 + mjd) mod 7 is a day's weekday
            // number; only its residue mod 7 is used.
            mjd = (year+3) / 4 + year - (year+99)/100 + (year+399)/400 + 6 +
                    Date2.daysBeforeMonth[month];

            if (leapYear && month > 2)
                mjd++;

            if ((day & 0x1000) != 0)
            {
                dayOfMonth = Date2.daysInMonth[month];

                if (leapYear && month == 2)
                {
                    dayOfMonth = 29;
                }

                // Starting six days before the month's end makes the search below find the last
                // matching weekday.
                dayOfMonth -= 6;
            }
            else
            {
                dayOfMonth = plainDay;
            }

            assert (mjd < 7000);
            int base = dayOfMonth-1 + mjd;
            // Adds (weekday - base) mod 7 days; e.g. dayOfMonth 8 with base congruent to 2 and
            // weekday 3 gives 8 + 1 = 9. The 7000 is a whole number of weeks, added so the %
            // operand stays non-negative while base is below 7000.
            dayOfMonth = (7000 - base + weekday) % 7 + dayOfMonth;
            return dayOfMonth;
        }

        return 1;
    }
    public int getToYear() { return toYear; }

    public int getFlags() { return flags; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getAtTime() { return atTime; }
    public int getOffset() { return offset; }
    public String getLetter() { return letter; }

    @Override
    public String toString()
    {
        return String.format("Years=%d-%d. Flags=%d. Month=%d. Day=%d. Time=%d. Offset=%d. DST Letter=%s",
                getFromYear(),
                getToYear(),
                getFlags(),
                getMonth(),
                getDay(),
                getAtTime(),
                getOffset(),
                getLetter());
    }
}
