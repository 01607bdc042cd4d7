package com.cyritro.binfile;

/**
 * A pair of a key, and the position of the key.
 */

public class NamedPosition
{

	/** Identifier. */
	private String name;
	/** Location of the item in the input file */
	private FilePosition position;


	public NamedPosition(String name, FilePosition position)
	{
		this.name = name;
		this.position = position;
	}


	public String getName()
	{
		return name;
	}


	public FilePosition getPosition()
	{
		return position;
	}
}
