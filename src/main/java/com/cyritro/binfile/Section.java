/*
 * Pairs a four-character section id with the position its data starts at. SectionsHeader builds
 * these, and BinFile.handleSection chooses what to read by the id.
 */
package com.cyritro.binfile;

/**
 * A section of the file: its id and position.
 */

public class Section
{

	private String id;
	private FilePosition position;


	public Section(String id, FilePosition position)
	{
		this.id = id;
		this.position = position;
	}


	public String getId()
	{
		return id;
	}


	public FilePosition getPosition()
	{
		return position;
	}


	@Override
	public String toString()
	{
		return String.format("BinfileSection: id:'%s', position: '%s'", getId(), getPosition());
	}
}
