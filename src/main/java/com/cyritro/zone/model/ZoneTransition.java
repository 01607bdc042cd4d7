/*
 * Describes a zone state at one time: the time, total offset, standard offset, abbreviation format
 * and letter, save and a flags word, plus static helpers that turn offsets and formats into text.
 * Zone builds these both as rule transitions and as query results, and TransitionList sorts them
 * through compareTo, which orders by time. toString joins getOffsetString, getDisplayName and
 * describeChange.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.Date2;

public class ZoneTransition implements Comparable
{

    /**
     * Bit masks tested against flags by the is... methods.
     */
    private static final int F_SEC = 0x1000;

    private static final int F_OFFSET = 0x100;
    private static final int F_DST_CHANGE = 0x200;
    private static final int F_FORMAT = 0x800;

    Date2 time;

    int offset;

    String format;
    int standardOffset;
    String letter;
    /**
     * Zone also stores a rule's time type here as the character 'u', 's' or 'w'.
     */
    int flags;
    /**
     * Zone sets this to the save in seconds; any positive value selects the daylight half of a
     * slash format.
     */
    int dstFlag;

    public ZoneTransition()
    {
        time = new Date2();
    }

    public ZoneTransition(Date2 localTime)
    {
        this.time = new Date2(localTime);
    }


    /**
     * Splits a signed second count into hours, minutes and seconds, skipping zero parts; e.g. 5400
     * gives "1 hour and 30 minutes ahead" and -1800 gives "30 minutes behind".
     */
    public static final String describeOffset(int n)
    {
        if ( n == 0)
            return "No time change";

        String pattern = "%s ahead";
        if ( n < 0)
        {
            pattern = "%s behind";
            n = -n;
        }

        int h = n / 3600;
        int min = (n / 60) % 60;
        int sec = n % 60;

        StringBuffer sb = new StringBuffer();
        if ( h > 0)
        {
            if(h == 1)
                sb.append("1 hour");
           else
                sb.append(h + " hours");
        }
        if ( min > 0)
        {
            if (sb.length() != 0)
                sb.append(" and ");

            sb.append(min);
            sb.append(" minutes");
        }

        if ( sec > 0)
        {
            if (sb.length() != 0)
                sb.append(" and ");

            sb.append(sec);
            sb.append(" seconds");
        }
        return String.format(pattern, sb.toString());
    }


    /**
     * A format with a slash after its first character is split: dstFlag above 0 picks the text
     * after the slash, otherwise the text before it. Any other format is copied with each % and
     * the character after it replaced by letter; e.g. "A%sB" with letter "x" gives "AxB".
     */
    public static String formatZoneName(String format, String letter, int dstFlag)
    {
        if(format == null)
            return "";

        int slashPos = format.indexOf("/");
        if ( slashPos > 0)
        {
            if( dstFlag > 0)
                return format.substring(slashPos + 1);

            return format.substring(0, slashPos);
        }

        int len = format.length();
        StringBuffer sb = new StringBuffer(10);
        for ( int index = 0; index < len; )
        {
            char ch = format.charAt(index++);
            if ( ch == '%')
            {
                ch = format.charAt(index++);
                assert(ch == 's');
                sb.append(letter);
                continue;
            }

            sb.append(ch);
        }

        return sb.toString();
    }


    public int compareTime(ZoneTransition et)
    {
        return time.compareDate(et.time);
    }

    public Date2 getTime() { return time; }
    /**
     * Copies value into this transition's own time, so the caller may keep reusing value.
     */
    public void setTime(Date2 value) { time.copyFrom(value); }

    /**
     * Positive when this offset is larger than et's.
     */
    int compareOffset(ZoneTransition et)
    {
        return offset - et.offset;
    }

    public String getDisplayName()
    {
        return formatZoneName(format, letter, dstFlag);
    }


    public String getOffsetString()
    {

        int offset = this.offset;
        char sign = '+';
        if (offset < 0)
        {
            offset = -offset;
            sign = '-';
        }

        // Seconds are dropped; e.g. -19800 gives "-05:30".
        return String.format("%c%02d:%02d", sign, offset / 3600, offset / 60 % 60);

    }


    public String describeOffsetChange(ZoneTransition et)
    {
        int compare = compareOffset(et);
        return describeOffset(compare);
    }

    @Override
    public int compareTo(Object o) { return compareTime((ZoneTransition)o); }

    public boolean isSecondBefore() { return (flags & F_SEC) != 0; }

    public boolean isTimeZoneChange() { return (flags & F_OFFSET) != 0; }
    public boolean isDstChange() { return (flags & F_DST_CHANGE) != 0; }
    public boolean isAbbreviationChange() { return (flags & F_FORMAT) != 0; }

    /**
     * Checks in a fixed order: second-before first, then the offset bit, with the DST bit choosing
     * start or end by dstFlag, then the DST bit alone, then the format bit; with none of these
     * set, it returns an empty string.
     */
    public String describeChange()
    {
        if ( isSecondBefore())
            return "Second before the time change";

        boolean isDst = isDstChange();
        boolean isTz = isTimeZoneChange();

        if(isTz)
        {
            if (isDst)
            {
                if ( dstFlag != 0)
                    return "Daylight Saving Time starts.";
                else
                    return "Daylight Saving Time ends.";
            }
            else
            {
                return "Time zone change.";
            }
        }
        else if ( isDst)
        {
            return "Simultanous time zone change and daylight saving time change.";
        }
        else if (isAbbreviationChange())
        {
            return "New time zone abbreviation";
        }
        return "";
    }
    @Override
    public String toString()
    {
        String offset = getOffsetString();

        String msg = describeChange();
        // describeChange never returns null, so the message is always padded to 30 characters in
        // brackets, even when empty.
        if ( msg != null)
            msg = String.format("   [%-30s]", msg);

        String tz = getDisplayName();
        tz = String.format("%-5s", tz);

        return time + " " + offset + " " + tz + " " + msg;
    }

}
