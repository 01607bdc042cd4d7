package com.cyritro.binfile;

/**
 * The chunk describing the Binfile type and version.
 */

public class VersionHeader
{

	/** The file type. */
	private int fileType;
	/** The file subtype. */
	private int subtype;
	/** The version number. */
	private int version;
	/** Date and time of the last update to the file. */
	private Date2 updateTime;


	public VersionHeader(BinFile file, FilePosition currentPosition)
	{
		fileType = file.readUInt(currentPosition);
		subtype = file.readUInt(currentPosition);
		version = file.readUInt(currentPosition);
		updateTime = file.readDate(currentPosition);
	}


	public int getFileType()
	{
		return fileType;
	}


	public int getSubtype()
	{
		return subtype;
	}


	public int getVersion()
	{
		return version;
	}


	public Date2 getUpdateTime()
	{
		return updateTime;
	}


	@Override
	public String toString()
	{
		return String.format(
			"Filetype: '%s', Subtype: '%s', Version: '%s', Update time: '%s'",
								 getFileType(), getSubtype(), getVersion(), getUpdateTime());
	}
}
