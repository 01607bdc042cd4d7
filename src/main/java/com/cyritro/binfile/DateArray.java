/*
 * Reads a count word, then that many dates of six words each, all from the caller's position,
 * which ends up just past the last date.
 */
package com.cyritro.binfile;

import java.util.ArrayList;
import java.util.List;

/**
 * An array of dates, with a count.
 */

public class DateArray
{

	private Date2[] dates = null;


	public DateArray(BinFile file, FilePosition ptr)
	{
		int num = file.readUInt(ptr);
		List<Date2> list = new ArrayList<Date2>();
		for (int i = 0; i < num; i++) {
			// Each date takes 24 bytes, so a count of 3 leaves the position 4 + 72 = 76 bytes past
			// its start.
			list.add(new Date2(file, ptr));
		}
		dates = list.toArray(new Date2[list.size()]);
	}
}
