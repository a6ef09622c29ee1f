package com.calterix.android.fraapp.flights;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the binary replies of the flight and waiting-time services (after gunzip) and their cache
 * files: shorts, ints and doubles big endian, strings as written by DataOutputStream.writeUTF.
 */
public class Deserializer
{
	private DataInputStream input;

	public Deserializer(DataInputStream input)
	{
		this.input = input;
	}

	public void close()
	{
		try {
			input.close();
		} catch (IOException e) {
		}
	}

	public short readVersion() throws IOException
	{
		return input.readShort();
	}

	/**
	 * The serialize ID is a short; true when it equals the expected one.
	 */
	public boolean readAndTestSerializeID(int serializeID) throws IOException
	{
		return input.readShort() == serializeID;
	}

	public String readString() throws IOException
	{
		return input.readUTF();
	}

	public int readInt() throws IOException
	{
		return input.readInt();
	}

	public short readShort() throws IOException
	{
		return input.readShort();
	}

	public double readDouble() throws IOException
	{
		return input.readDouble();
	}
}
