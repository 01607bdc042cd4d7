package com.cyritro.binfile;

/**
 * General exception thrown by BinFile.
 */

public class BinFileException extends Exception
{

	public BinFileException(String message)
	{
		super(message);
	}
}
