package com.cyritro.binfile;

/**
 * An single entry in a list of extensions identified by codes.
 */

public class ExtensionEntry
{

	/** The code. */
	private int code;
	/** Position of data. */
	private FilePosition data;


	public ExtensionEntry(BinFile file, FilePosition ptr)
	{
		code = file.readUInt(ptr);
		data = file.readPositionRefAdvance(ptr);
	}


	public int getCode()
	{
		return code;
	}


	public FilePosition getData()
	{
		return data;
	}


	@Override
	public String toString()
	{
		return String.format("Extension entry: code='%d', data='%s'", getCode(), getData());
	}
}
