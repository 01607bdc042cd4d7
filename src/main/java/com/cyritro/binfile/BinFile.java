package com.cyritro.binfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Low-level access routines for the binary data files.
 *
 * <p>The whole file is held in memory and read in little-endian order.
 * Positions in the file are given as {@link FilePosition} objects.</p>
 */

public class BinFile
{

	/** The raw data read from the input stream. */
	private ByteBuffer buffer = null;
	protected VersionHeader header;
	private SectionsHeader sections;


	/**
	 * Create a BinFile class instance.
	 *
	 * This constructor reads the input stream to its end into memory.
	 */
	public BinFile(InputStream input) throws BinFileException
	{
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int count; (count = input.read(chunk)) != -1; ) {
				content.write(chunk, 0, count);
			}
			byte[] data = content.toByteArray();
			buffer = ByteBuffer.allocate(data.length);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(data);
		} catch (IOException ex) {
			throw new BinFileException("Error reading input stream: " + ex.getMessage());
		}
	}


	/**
	 * Read an unsigned byte and advance the position.
	 */
	private int readUnsignedByte(FilePosition pos)
	{
		int data = buffer.get(pos.getOffset());
		if (data < 0) {
			// Java only has signed types.
			data += 256;
		}
		pos.increment();
		return data;
	}


	/**
	 * Read a UTF-8 (8-bit compatible Unicode encoding) character, and bump
	 * position.
	 */
	private char readUtf8Char(FilePosition pos)
	{
		int b = readUnsignedByte(pos);

		if (b > 0x80) {
			if (b >= 0xC2 && b <= 0xDF) {
				// two-byte sequence
				int b1 = readUnsignedByte(pos);
				if (b1 < 0x80 || b1 > 0xBF) {
					// broken sequence, ignore it
					return 0;
				}
				b -= 0xC0;
				return (char)((b << 6) + (b1 - 0x80));
			}
			if (b >= 0xE0 && b <= 0xEF) {
				// 16 bit UTF-8 encoding
				int b1 = readUnsignedByte(pos);
				int b2 = readUnsignedByte(pos);
				if (b1 < 0x80 || b1 > 0xBF || b2 < 0x80 || b2 > 0xBF) {
					// not valid
					return 0;
				}
				return (char)(((b - 0xE0) << 12) + ((b1 - 0x80) << 6) + (b2 - 0x80));
			}
			if (b >= 0xF0) {
				// four-byte sequences are not supported
				return 0;
			}
		}
		return (char)b;
	}


	/**
	 * Return the version header read from the VERS section.
	 */
	public VersionHeader getHeader()
	{
		return header;
	}


	/**
	 * Read a string embedded in four bytes
	 */
	public String readFixedString(int offset)
	{
		char cbuf[] = new char[4];
		int i = 0;

		for (i = 0; i < 4; i++) {
			int b = buffer.get(offset++);
			if (b != 0) {
				cbuf[i] = (char)b;
			} else {
				break;
			}
		}
		return new String(cbuf, 0, i);
	}


	/**
	 * Read a string embedded in four bytes at the position, without
	 * advancing it.
	 */
	public String readString(FilePosition ptr)
	{
		return readFixedString(ptr.getOffset());
	}


	public boolean handleSection(Section section)
	{
		String id = section.getId();
		FilePosition pos = section.getPosition();
		if (id.equals("VERS")) {
			header = new VersionHeader(this, pos);
			return true;
		} else {
			return false;
		}
	}


	public int readIntAt(int offset)
	{
		return buffer.getInt(offset);
	}


	public SectionsHeader getSections()
	{
		if (sections == null) {
			sections = new SectionsHeader(this);
		}
		return sections;
	}


	/**
	 * Read a fixed-byte encoded string embedded in four bytes,
	 * and advance the position pointer by four bytes.
	 */
	public String readStringAndAdvance(FilePosition ptr)
	{
		String res = readString(ptr);
		ptr.skipWord();
		return res;
	}


	public int readIntRef(FilePosition ptr)
	{
		return readIntAt(ptr.getOffset());
	}


	public FilePosition readPositionAt(int pos)
	{
		return new FilePosition(this.readIntAt(pos));
	}


	public FilePosition readPositionRef(FilePosition ptr)
	{
		return readPositionAt(ptr.getOffset());
	}


	public Date2 readDate(FilePosition ptr)
	{
		return new Date2(this, ptr);
	}


	public int readUInt(FilePosition ptr)
	{
		int val = readIntAt(ptr.getOffset());
		ptr.skipWord();
		return val;
	}


	public float readFloat(FilePosition ptr)
	{
		float res = Float.intBitsToFloat(readIntAt(ptr.getOffset()));
		ptr.skipWord();
		return res;
	}


	/**
	 * Read a string that runs until a 0 byte.  If the position is empty,
	 * this routine returns the null pointer.
	 */
	public String readUtf8String(FilePosition ptr)
	{
		if (ptr.isAtStart()) {
			return null;
		}
		// initial capacity; the buffer grows as needed
		StringBuffer buf = new StringBuffer(30);
		while (true) {
			char ch = readUtf8Char(ptr);
			if (ch == 0) {
				break;
			}
			buf.append(ch);
		}
		return buf.toString();
	}


	public String readStringRef(FilePosition ptr)
	{
		FilePosition pos = readPositionRef(ptr);
		return readUtf8String(pos);
	}


	public String readStringRefAdvance(FilePosition ptr)
	{
		String res = readStringRef(ptr);
		ptr.skipInt();
		return res;
	}


	public FilePosition readPositionRefAdvance(FilePosition ptr)
	{
		FilePosition res = readPositionRef(ptr);
		ptr.skipInt();
		return res;
	}


	public Translations readTranslations(FilePosition ref)
	{
		FilePosition pos = readPositionRefAdvance(ref);
		if (pos.isAtStart()) {
			return null;
		}
		return new Translations(this, pos);
	}


	public ExtensionList readExtensionList(FilePosition ref)
	{
		FilePosition pos = readPositionRefAdvance(ref);
		if (FilePosition.isNullOrEnd(pos)) {
			return null;
		}
		return new ExtensionList(this, pos);
	}


	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(header);
		buf.append(System.getProperty("line.separator"));
		SectionsHeader sech = getSections();
		buf.append(sech);
		buf.append(System.getProperty("line.separator"));
		for (int secno = 0; secno < sech.size(); secno++) {
			Section sec = sech.get(secno);
			buf.append(sec);
			buf.append(System.getProperty("line.separator"));
		}
		return buf.toString();
	}
}
