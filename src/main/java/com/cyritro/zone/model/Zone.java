/*
 * Reads one zone record, a name followed by its eras, and answers offset queries for a date.
 * getOffsetAt picks the first era whose until time is later than the date. An era with flag bit
 * 0x200 uses its stored save; otherwise computeTransition collects rule transitions walking back
 * from the date's year, and adjustTransition sorts them to settle the save and abbreviation letter
 * in force. The returned ZoneTransition carries the date moved by standard offset plus save, along
 * with the era's format and the letter that fills it.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.Date2;
import com.cyritro.binfile.FilePosition;

public class Zone
{
    /**
     * Passed as the until bound when the first era is queried, since no earlier era exists to
     * supply one.
     */
    private static final Date2 earliestDate = new Date2(1800, 1,1);

    private String zoneName = null;
    private int eraCount = 0;
    /**
     * lookupOffset takes the first era whose untilTime is after the queried date, so the eras are
     * expected in ascending untilTime order as read from the file.
     */
    private ZoneEra eras[];


    /**
     * Result of one rule evaluation: the generated transitions, the resolved abbreviation letter
     * and the save in seconds; computeTransition creates it and adjustTransition fills in save and
     * abbreviation.
     */
    private class ResolvedOffset
    {
        TransitionList  transitions;
        String abbreviation;
        int save;

        public ResolvedOffset(TransitionList transitions, String abbreviation, int save)
        {
            this.transitions = transitions;
            this.abbreviation = abbreviation;
            this.save = save;
        }

    }

    /**
     * Fields are read in file order, each read advancing position; the rule reference is resolved
     * through getDefinition only after the whole era is read, and ruleDef is null when that
     * reference points at the file start.
     */
    private class ZoneEra
    {
        String ruleName;
        int offsetSeconds;
        int saveSeconds;
        String letter;
        Date2 untilTime;
        int flags;
        ZoneDefinition ruleDef;

        public ZoneEra(ZoneRules file, FilePosition position)
        {
            ruleName = file.readStringRefAdvance(position);
            FilePosition ruleRef = file.readPositionRefAdvance(position);
            offsetSeconds = file.readUInt(position);
            saveSeconds = file.readUInt(position);
            letter = file.readStringRefAdvance(position);
            untilTime = new Date2(file, position);
            flags = file.readUInt(position);
            ruleDef = file.getDefinition(ruleRef);
        }
    }


    /**
     * posn advances across the name, the era count and then eraCount eras laid out one after
     * another.
     */
    public Zone(ZoneRules file, FilePosition posn)
    {
        int index;

        zoneName = file.readStringRefAdvance(posn);
        eraCount = file.readUInt(posn);
        eras = new ZoneEra[eraCount];
        for ( index=0; index < eraCount;  index++)
        {
            eras[index] = new ZoneEra(file, posn);
        }
    }

    /**
     * Generates transitions from ruleDef's rules for atTime's year and then earlier years, until
     * transitionCount of them fall at or before atTime or no earlier rule remains. stdOffset is
     * this era's standard offset; untilTime, prevStdOffset and start_save describe the previous
     * era and are handed on to adjustTransition.
     */
    private ResolvedOffset computeTransition(ZoneDefinition ruleDef, int stdOffset, int transitionCount, Date2 atTime, Date2 untilTime, int prevStdOffset, int start_save, int count_stdStart)
    {
        Date2 date = new Date2();
        int year = atTime.getYear();
        TransitionList outlist = new TransitionList();
        ResolvedOffset result = new ResolvedOffset(outlist, "", 0);
        Date2 curr_date = atTime;
        int count = 0;

        // walk back year by year until enough transitions at or before atTime are found
        while (year != 0 && count < transitionCount)
        {
            // Before year count_stdStart at most two past transitions are wanted; lookupOffset
            // passes 2 and 0, so there this changes nothing.
            if (year < count_stdStart && transitionCount > 2)
                transitionCount = 2;

            int currYear = curr_date.getYear();
            // Reset so the rule scan below chooses the next year to visit; if it stays 0, nothing
            // earlier applies.
            year = 0;
            for (int index = ruleDef.getRuleCount() - 1; index >= 0; index--)
            {
                RuleEntry rule = ruleDef.getRule(index);

                // A rule that ended before currYear yields nothing now, but its last year is
                // remembered so the next pass jumps straight back to the latest such year instead
                // of stepping one year at a time.
                if ( currYear > rule.getToYear() )
                {
                    if (year < rule.getToYear())
                        year = rule.getToYear();
                    continue;
                }

                int use_year;
                if ( currYear >= rule.getFromYear() )
                    use_year = currYear;
                else
                {
                    // a rule that starts on January 1st of the following year may still apply
                    use_year = currYear + 1;
                    // Kept only when the rule begins exactly next year, in January, with its day
                    // resolving to the 1st, and either offset and at time are both zero or the at
                    // time plus the previous standard offset is positive. Because && binds tighter
                    // than ||, that last clause is one alternative.
                    if (use_year < rule.getFromYear() || rule.getMonth() != 1
                            || rule.computeDayOfMonth(use_year, 1, rule.getDay()) != 1
                            || (rule.getOffset() != 0 || rule.getAtTime() != 0) && rule.getAtTime() + prevStdOffset <= 0)
                        use_year = 0;
                }

                if (use_year != 0)
                {
                    // Any rule in effect makes the next pass visit the previous calendar year.
                    year = currYear - 1;
                    int month = rule.getMonth();
                    int at_time = rule.getAtTime();
                    int mday = rule.computeDayOfMonth(use_year, month, rule.getDay());
                    // date is reused for every rule; setTime copies it into the transition's own
                    // time, so later rules do not alter earlier transitions.
                    date.setYear(use_year);
                    date.setMonth(month);
                    date.setDay(mday);
                    // at_time is seconds after midnight; e.g. 5400 becomes 01:30:00.
                    date.setHour(at_time / 3600);
                    date.setMinute((at_time / 60) % 60);
                    date.setSecond(at_time % 60);

                    ZoneTransition transition = outlist.addTransition();
                    transition.setTime(date);
                    transition.offset = rule.getOffset();
                    transition.letter = rule.getLetter();

                    int shift;
                    // Universal times get no shift; standard and wall times are shifted by
                    // stdOffset, the era's standard offset.
                    if ((rule.getFlags() & 0x1) != 0)
                    {
                        transition.flags = 'u';
                        shift = 0;
                    }
                    else
                    {
                        transition.flags = (rule.getFlags() & 0x2) != 0 ? 's' : 'w';
                        shift = stdOffset;
                    }
                    // E.g. an 's' or 'w' time of 02:00 with stdOffset 3600 is stored as 01:00;
                    // only transition.time is shifted, not date.
                    if (shift != 0)
                        transition.time.addSeconds(-shift);

                    // Counted against the unshifted date, so the loop's stopping test compares the
                    // rule's own clock time with atTime.
                    if (date.compareDate(atTime) <= 0)
                        count++;
                }
            }

            // year 0 here means no rule applied in this pass and none ended earlier, so the loop
            // stops. The default letter becomes the abbreviation, and with no transitions at all
            // the result returns with save 0, skipping adjustTransition.
            if (year == 0)
            {
                if (result.abbreviation != null)
                    result.abbreviation = ruleDef.getDefaultLetter() != null ? ruleDef.getDefaultLetter() : "";

                if (outlist.size() == 0)
                    return result;
            }

            // Only the year of curr_date is read by the next pass, so the last second of the
            // chosen year serves to select it.
            curr_date = new Date2(year, 12, 31, 23, 59, 59);
        }

        // When none of the generated transitions is at or before atTime, the previous era's save
        // is not carried in and 0 is passed instead.
        adjustTransition(result, ruleDef, atTime, stdOffset, untilTime, prevStdOffset, count==0?0:start_save);
        return result;
    }

    /**
     * Walks the transitions in time order, turning wall times into standard times, possibly moving
     * a transition to the era boundary, and tracking the save and the standard and daylight
     * letters in force at atTime. The result's save and abbreviation are then set from those.
     * start_save begins as the previous era's save and takes each past transition's offset.
     */
    private void adjustTransition(ResolvedOffset outresult, ZoneDefinition ruleDef, Date2 atTime, int stdOffset, Date2 untilTime, int prevStdOffset, int start_save)
    {
        Date2 date = new Date2();

        // Each list here comes fresh from computeTransition, so this sorts and returns true
        // exactly when the list is non-empty; an empty list takes the else branch below.
        boolean resorted = outresult.transitions.sortIfGrown();

        int index = 0;
        String dstLetter = null;
        String stdLetter;
        String locletter;
        String newDstLetter;
        String newStdLetter;

        // break scan leaves this block at the first transition after atTime and skips the letter
        // roll-back that follows the loop.
        scan:
        {
            if (resorted)
            {
                stdLetter = null;
                String prevDstLetter = null;
                String prevStdLetter = null;
                locletter = null;
                int daylight = 0;

                while (index < outresult.transitions.size())
                {
                    ZoneTransition transition = outresult.transitions.getTransition(index);
                    // The shifted time below belongs to this transition only.
                    daylight = 0;

                    // wall clock times become standard times
                    if ( transition.flags == 'w' )
                    {
                        transition.flags = 's';
                        // A wall time includes the save in force before it; e.g. 02:00 wall with
                        // start_save 3600 becomes 01:00 standard.
                        transition.time.addSeconds(-start_save);
                    }

                    // The shift is the change in standard offset between eras or, when that is
                    // zero, the change in save; e.g. start_save 0 and a transition offset of 3600
                    // give -3600.
                    int offset = stdOffset - prevStdOffset;
                    if ( offset == 0)
                        offset = start_save - transition.offset;

                    // daylight marks that date now holds the transition time moved by this shift,
                    // to be compared with untilTime below.
                    if ( untilTime != null && transition.flags == 's' && offset != 0 )
                    {
                        date = new Date2(transition.time);
                        date.addSeconds(offset);
                        daylight = 1;
                    }

                    // Only a transition before untilTime can set new letters; when its shifted
                    // time is not before untilTime, it is moved to the shifted time and the
                    // letters stay as they were.
                    if (untilTime != null && untilTime.compareDate(transition.time) > 0 )
                    {
                        if (daylight == 0 || untilTime.compareDate(date) > 0)
                        {
                            // A non-zero save makes the letter a daylight letter, otherwise a
                            // standard one.
                            if (transition.offset != 0)
                            {
                                newDstLetter = transition.letter;
                                newStdLetter = stdLetter;
                            }
                            else
                            {
                                newStdLetter = transition.letter;
                                newDstLetter = dstLetter;
                            }
                        }
                        else
                        {
                            transition.time.copyFrom(date);
                            newStdLetter = stdLetter;
                            newDstLetter = dstLetter;
                        }
                    }
                    else
                    {
                        newStdLetter = stdLetter;
                        newDstLetter = dstLetter;
                    }

                    int save = transition.offset;

                    // A shifted time landing exactly on untilTime also moves the transition there.
                    if ( daylight != 0 && untilTime != null && untilTime.compareDate(date) == 0)
                        transition.time.copyFrom(date);

                    // A transition at or before atTime is in effect: its letter and offset become
                    // current, and the letters from before it are kept for the roll-back after the
                    // loop.
                    if ( transition.time.compareDate(atTime) <= 0)
                    {
                        locletter = transition.letter;
                        index++;
                        prevStdLetter = stdLetter;
                        prevDstLetter = dstLetter;
                        dstLetter = newDstLetter;
                        stdLetter = newStdLetter;
                        start_save = save;
                        continue;
                    }

                    // First transition after atTime: its letter is recorded only as the next
                    // daylight or standard letter.
                    if (transition.offset != 0)
                    {
                        newDstLetter = transition.letter;
                        break scan;
                    }
                    newStdLetter = transition.letter;
                    break scan;
                }

                // Reached only when every transition is at or before atTime; the letters roll back
                // one step, so the last transition's letters become the new ones and the ones
                // before them become current.
                newStdLetter = stdLetter;
                newDstLetter = dstLetter;
                dstLetter = prevDstLetter;
                stdLetter = prevStdLetter;
            }
            else
            {
                // Empty list: no letters and no save.
                stdLetter = null;
                locletter = null;
                newDstLetter = null;
                newStdLetter = null;
                start_save = 0;
            }
        }

        // The save in force at atTime: the last past transition's offset, otherwise the value
        // passed in.
        outresult.save = start_save;

        if (outresult.abbreviation != null)
        {
            // locletter is set whenever some transition is at or before atTime, so the branches
            // below run only when none is or the list was empty. An empty list has save 0 and null
            // letters, so it ends at the rule set's default letter.
            if (locletter != null)
            {
                outresult.abbreviation = locletter;
            }
            else if (start_save != 0)
            {
                if (dstLetter != null)
                    newDstLetter = dstLetter;
                outresult.abbreviation = newDstLetter == null ? "" : newDstLetter;
            }
            else
            {
                if (stdLetter != null)
                    newStdLetter = stdLetter;
                if (newStdLetter != null)
                {
                    outresult.abbreviation = newStdLetter;
                }
                else
                {
                    String defaultLetter = ruleDef.getDefaultLetter();
                    outresult.abbreviation = defaultLetter == null ? "" : defaultLetter;
                }
            }
        }
    }

    /**
     * Returns the offset data for date from the first era whose untilTime is after it, or null
     * when date is not before any era's untilTime.
     */
    private ZoneTransition lookupOffset(Date2 date)
    {
        int count = eraCount;

        for (int index=0; index < count; index++)
        {
            ZoneEra era = eras[index];

            if ( era.untilTime.compareDate(date) > 0)
            {
                ZoneTransition transition = new ZoneTransition(date);
                int saveSeconds = 0;
                int offset = era.offsetSeconds;

                // With bit 0x200 set, the era's stored save is used as is, no rules are evaluated,
                // and the letter is empty.
                if ((era.flags & 0x200) != 0)
                {
                    saveSeconds = era.saveSeconds;
                    transition.letter = "";

                }
                else
                {
                    Date2 prev_time;
                    int prev_rawoffset;
                    int prev_save;
                    // The previous era supplies the bound, standard offset and save that
                    // computeTransition and adjustTransition compare against.
                    if (index > 0)
                    {
                        ZoneEra prevEra = eras[index-1];
                        prev_time = prevEra.untilTime;
                        prev_rawoffset = prevEra.offsetSeconds;
                        prev_save = prevEra.saveSeconds;
                    }
                    else
                    {
                        prev_time = earliestDate;
                        prev_rawoffset=0;
                        prev_save=0;
                    }
                    // Asks for two transitions at or before date from the era's rule set.
                    ResolvedOffset res = computeTransition(era.ruleDef, offset, 2, date, prev_time, prev_rawoffset, prev_save, 0);
                    transition.letter = res.abbreviation;
                    saveSeconds = res.save;
                }

                // The save must be 0 to 2 hours in 10-minute steps and the standard offset within
                // 16 hours either way; these checks run only when assertions are enabled.
                assert(saveSeconds >= 0 && saveSeconds <= 2*3600 && saveSeconds % 600 == 0);
                assert(offset <= 57600 && offset >= -57600);
                // offset becomes the total offset; e.g. 3600 standard plus 3600 save moves the
                // copied date forward by 7200 seconds.
                offset += saveSeconds;
                if(offset != 0)
                    transition.time.addSeconds(offset);
                // getDisplayName fills this format with letter and uses dstFlag, here the save in
                // seconds, to choose a half of a slash format.
                transition.format = era.letter;
                transition.offset = offset;
                transition.standardOffset = era.offsetSeconds;
                transition.dstFlag = saveSeconds;
                return transition;
            }
        }
        return null;
    }


    public String getName() { return zoneName; }

    public ZoneTransition getOffsetAt(Date2 timePoint)
    {
        return lookupOffset(timePoint);
    }

    @Override
    public String toString()
    {
        return "ZONE: " + zoneName + " (defs " + eraCount + ") ";
    }
}
