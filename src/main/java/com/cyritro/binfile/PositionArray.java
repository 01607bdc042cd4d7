/*
 * Reads a count word and then that many pointer words, turning each into a position. Zero pointers
 * are kept, so callers must check isAtStart.
 */
package com.cyritro.binfile;

import java.util.ArrayList;
import java.util.List;

/**
 * An array of pointers, with a count.
 */

public class PositionArray
{

	private FilePosition[] items;


	public PositionArray(BinFile file, FilePosition ptr)
	{
		int count = file.readUInt(ptr);
		List<FilePosition> list = new ArrayList<FilePosition>();
		for (int i = 0; i < count; i++) {
			list.add(file.readPositionRefAdvance(ptr));
		}
		items = list.toArray(new FilePosition[list.size()]);
	}


	public int size()
	{
		return items.length;
	}


	public FilePosition get(int ndx)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return items[ndx];
	}
}
