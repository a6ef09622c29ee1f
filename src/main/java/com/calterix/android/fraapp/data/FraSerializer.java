package com.calterix.android.fraapp.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the binary layout of the project's Serializer (big-endian: short versions, int counts,
 * strings as their char count followed by UTF-16 chars) to a stream the caller owns. Write
 * failures are remembered and reported by close().
 */
public class FraSerializer
{
	private final DataOutputStream output;
	private boolean failed = false;

	public FraSerializer(DataOutputStream output)
	{
		this.output = output;
	}

	public void writeVersion(short version)
	{
		try
		{
			output.writeShort(version);
		}
		catch (IOException e)
		{
			failed = true;
		}
	}

	public void writeCount(int count)
	{
		try
		{
			output.writeInt(count);
		}
		catch (IOException e)
		{
			failed = true;
		}
	}

	public void writeString(String value)
	{
		try
		{
			output.writeInt(value.length());
			output.writeChars(value);
		}
		catch (IOException e)
		{
			failed = true;
		}
	}

	/**
	 * Flushes the stream and leaves it open for the caller; false if any write failed.
	 */
	public boolean close()
	{
		try
		{
			output.flush();
		}
		catch (IOException e)
		{
			failed = true;
		}
		return !failed;
	}
}
