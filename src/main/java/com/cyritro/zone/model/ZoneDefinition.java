/*
 * Holds a named set of rules read from the rules file: a name, a rule count, a default letter and
 * then that many RuleEntry records laid out back to back, all read through one advancing position.
 */
package com.cyritro.zone.model;

import com.cyritro.binfile.BinFile;
import com.cyritro.binfile.FilePosition;

public class ZoneDefinition
{
    private String name;
    private int ruleCount;
    private String defaultLetter;
    private RuleEntry[] rules;

    public ZoneDefinition(BinFile file, FilePosition position)
    {
        name = file.readStringRefAdvance(position);
        ruleCount = file.readUInt(position);
        defaultLetter = file.readStringRefAdvance(position);
        rules = new RuleEntry[ruleCount];

        for(int ruleIndex =0; ruleIndex < ruleCount; ruleIndex++)
        {
            rules[ruleIndex] = new RuleEntry(file, position);
        }
    }

    public int getRuleCount() { return ruleCount; }
    /**
     * index must be below getRuleCount(); out-of-range values fail at the array access.
     */
    public RuleEntry getRule(int index)
    {
        return rules[index];
    }
    public String getDefaultLetter()
    {
        return defaultLetter;
    }
}
