/*
 * Keeps a growing list of transitions that callers create through addTransition and fill in place.
 * sortIfGrown sorts by time only when entries were added since the last sort, and toString prints
 * each entry, adding the offset change from the entry before it when that entry is marked
 * second-before.
 */
package com.cyritro.zone.model;

import java.util.ArrayList;
import java.util.Collections;

public class TransitionList
{
    private int sortedCount = 0;
    private ArrayList<ZoneTransition> transitions;

    public TransitionList()
    {
        transitions = new ArrayList<ZoneTransition>(4);
    }

    public ZoneTransition addTransition()
    {
        ZoneTransition et = new ZoneTransition();
        transitions.add(et);
        return et;
    }

    public ZoneTransition getTransition(int index)
    {
        return transitions.get(index);
    }

    public int size() { return transitions.size();  }

    /**
     * Nothing is ever removed, so a size above sortedCount means new entries; returns true only
     * when it actually sorted.
     */
    public boolean sortIfGrown()
    {
        int size = transitions.size();
        if( size > sortedCount)
        {
            Collections.sort(transitions);
            sortedCount=size;
            return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        int count = size();
        StringBuffer sb = new StringBuffer("ExttimeEList with " + count + " entries:\n");
        ZoneTransition prev = null;
        for (int index = 0; index < count; index++)
        {
            ZoneTransition et = getTransition(index);
            sb.append(index);
            sb.append(": ");
            sb.append(et);
            if (prev != null)
            {
                sb.append("   ");
                sb.append(et.describeOffsetChange(prev));
            }

            sb.append('\n');

            // The next entry's offset change is printed only when this entry is flagged
            // second-before.
            if ( et.isSecondBefore())
                prev = et;
            else
                prev = null;
        }
        return sb.toString();
    }

}
