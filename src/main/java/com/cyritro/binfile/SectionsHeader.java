package com.cyritro.binfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of sections in the file.
 */

public class SectionsHeader
{

	private List<Section> sections;


	public SectionsHeader(BinFile file)
	{
		// The section table starts at byte offset 80: a count word, then 8-byte pairs of a
		// four-character id and a pointer.
		FilePosition ptr = new FilePosition(80); // always at 80
		int size = file.readUInt(ptr);
		sections = new ArrayList<Section>();
		for (int i = 0; i < size; i++) {
			String id = file.readStringAndAdvance(ptr);
			FilePosition pos = file.readPositionRefAdvance(ptr);
			// A zero pointer means the section is absent and is dropped. With a count of 5 and one
			// zero pointer, size() returns 4.
			if (!pos.isAtStart()) {
				Section record = new Section(id, pos);
				sections.add(record);
			}
		}
	}


	public int size()
	{
		return sections.size();
	}


	public Section get(int ndx)
	{
		// Indexes only the sections that were kept, not the slots in the file.
		return sections.get(ndx);
	}


	@Override
	public String toString()
	{
		return String.format("BinfileSectionsHeader: size='%d'", size());
	}
}
