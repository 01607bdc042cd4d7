/*
 * Holds a mutable byte offset into the file that the BinFile read methods move in place, so
 * callers copy() a position to keep its start. Offset 0 means no position.
 */
package com.cyritro.binfile;

/**
 * A position in the input file.  Position 0 is "invalid".
 */

public class FilePosition
{

	/**
	 * The unsigned byte offset.
	 */
	private int offset;

	public FilePosition()
	{
		this(0);
	}


	public FilePosition(int offset)
	{
		this.offset = offset;
	}


	/**
	 * A null reference and offset 0 both count as no position.
	 */
	public static boolean isNullOrEnd(FilePosition pos)
	{
		if (pos == null || pos.isAtStart()) {
			return true;
		}
		return false;
	}


	public void increment()
	{
		offset++;
	}


	/**
	 * Each word is 4 bytes, so advanceWords(3) adds 12.
	 */
	public void advanceWords(int numWords)
	{
		offset += numWords * 4;
	}


	public void skipWord()
	{
		offset += 4;
	}


	/**
	 * Moves the same 4 bytes as skipWord.
	 */
	public void skipInt()
	{
		advanceWords(1);
	}


	public int getOffset()
	{
		return offset;
	}


	public boolean isAtStart()
	{
		return offset == 0;
	}


	public FilePosition copy()
	{
		return new FilePosition(offset);
	}


	@Override
	public int hashCode()
	{
		// Two positions with the same offset get the same hash.
		return offset;
	}


	@Override
	public String toString()
	{
		return "Binfile pos[" + offset + "]";
	}
}
