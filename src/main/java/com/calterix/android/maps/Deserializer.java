package com.calterix.android.maps;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Reads the binary stream written by the Serializer: object hash ID (int), version (short),
 * counts, primitives, UUIDs, unicode strings and byte blobs, all big endian.
 */
public class Deserializer
{
	private DataInputStream input;

	/**
	 * Opens the file. A missing file gives a deserializer whose reads fail with an IOException.
	 */
	public Deserializer(File file)
	{
		try
		{
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		}
		catch (IOException e)
		{
			input = null;
		}
	}

	public Deserializer(InputStream stream)
	{
		input = new DataInputStream(new BufferedInputStream(stream));
	}

	private DataInputStream in() throws IOException
	{
		if (input == null)
			throw new IOException("no input");
		return input;
	}

	public void close()
	{
		try
		{
			if (input != null)
				input.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Reads the next int without consuming it.
	 */
	public int peekInt() throws IOException
	{
		DataInputStream in = in();
		in.mark(4);
		int value = in.readInt();
		in.reset();
		return value;
	}

	public boolean readAndTestObjectHashID(int hashID) throws IOException
	{
		return in().readInt() == hashID;
	}

	public boolean readAndTestVersion(short version) throws IOException
	{
		return in().readShort() == version;
	}

	public int readCount() throws IOException
	{
		return in().readInt();
	}

	public int readInt() throws IOException
	{
		return in().readInt();
	}

	public double readDouble() throws IOException
	{
		return in().readDouble();
	}

	public UUID readUUID() throws IOException
	{
		long most = in().readLong();
		return new UUID(most, in().readLong());
	}

	/**
	 * A char count followed by the UTF-16 chars.
	 */
	public String readUnicodeString() throws IOException
	{
		int length = in().readInt();
		char[] chars = new char[length];
		for (int i = 0; i < length; ++i)
			chars[i] = in().readChar();
		return new String(chars);
	}

	public byte[] readData(int length) throws IOException
	{
		byte[] data = new byte[length];
		in().readFully(data);
		return data;
	}
}
