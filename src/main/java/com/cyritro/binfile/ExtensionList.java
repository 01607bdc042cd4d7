/*
 * Reads a count word and then that many extension entries, each a code word and a pointer word,
 * moving the caller's position on by 4 + 8 × count bytes.
 */
package com.cyritro.binfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of extension entries.
 */

public class ExtensionList
{

	private ExtensionEntry[] entries;


	public ExtensionList(BinFile file, FilePosition ref)
	{
		int count = file.readUInt(ref);
		List<ExtensionEntry> list = new ArrayList<ExtensionEntry>();
		for (int i = 0; i < count; i++) {
			list.add(new ExtensionEntry(file, ref));
		}
		entries = list.toArray(new ExtensionEntry[list.size()]);
	}


	@Override
	public String toString()
	{
		// The count comes from the array length, so it matches the entries shown.
		return String.format("ExtensionList: count='%d', entries='%s'", entries.length, Arrays.toString(entries));
	}
}
