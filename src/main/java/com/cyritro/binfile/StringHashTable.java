package com.cyritro.binfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A Hash Table mapping strings to positions, using linear probing.
 */

public class StringHashTable
{

	/**
	 * The number of records in the table; this may be less than the number
	 * of bucket entries.
	 */
	private int entryCount = 0;
	/** The size of the hash. */
	private int bucketCount = 0;
	/** An ordered list of entries. */
	private NamedPosition[] orderedEntries = null;
	/**
	 * The buckets, indexed by hash.  Empty buckets are null.
	 */
	private NamedPosition[] buckets = null;
	private FilePosition start;
	private BinFile file;


	public StringHashTable(BinFile file, FilePosition ptr)
	{
		entryCount = file.readUInt(ptr);
		bucketCount = file.readUInt(ptr);
		start = ptr;
		this.file = file;
	}


	/**
	 * The hash function.
	 *
	 * @return the 32-bit hash
	 */
	private long hashKey(String s)
	{
		int len = s.length();
		long hash = 0;
		for (int i = 0; i < len; i++) {
			hash = (hash << 6) + (hash << 16) - hash + s.charAt(i);
			// make long unsigned
			hash &= 0xFFFFFFFFL;
		}
		hash = (hash << 1) + hash;
		hash &= 0xFFFFFFFFL;
		return hash;
	}


	/**
	 * Read the buckets from the file on first use.
	 */
	private void loadEntries()
	{
		if (buckets == null) {
			List<NamedPosition> bucketList = new ArrayList<NamedPosition>();
			List<NamedPosition> orderedList = new ArrayList<NamedPosition>();
			FilePosition ptr = start.copy();
			for (int i = 0; i < bucketCount; i++) {
				String name = file.readStringRefAdvance(ptr);
				if (name != null) {
					FilePosition pos = file.readPositionRefAdvance(ptr);
					NamedPosition np = new NamedPosition(name, pos);
					bucketList.add(np);
					orderedList.add(np);
				} else {
					bucketList.add(null);
					ptr.skipInt();
				}
			}
			NamedPosition[] loaded = bucketList.toArray(new NamedPosition[bucketList.size()]);
			orderedEntries = orderedList.toArray(new NamedPosition[loaded.length]);
			buckets = loaded;
		}
	}


	public int getEntryCount()
	{
		return entryCount;
	}


	/**
	 * Return the location in the input file.
	 */
	public FilePosition lookup(String key)
	{
		loadEntries();
		if (bucketCount <= 0 || buckets.length == 0) {
			return new FilePosition();
		}
		int ndx = (int)(hashKey(key) % bucketCount);

		// Each bucket is probed at most once, so a full table without the key ends the search.
		for (int probes = 0; probes < bucketCount; probes++) {
			NamedPosition pe = buckets[ndx];
			if (pe == null) {
				return new FilePosition();
			}
			if (key.equals(pe.getName())) {
				return pe.getPosition();
			}
			ndx++;
			ndx %= bucketCount;
		}
		return new FilePosition();
	}


	public NamedPosition getEntry(int ndx)
	{
		loadEntries();
		return orderedEntries[ndx];
	}
}
