package com.calterix.android.maps;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Writes the binary stream the Deserializer reads. Write failures are remembered and reported
 * by close(), so callers without a try block still get a usable object.
 */
public class Serializer
{
	private DataOutputStream output;
	private boolean failed = false;

	public Serializer(File file)
	{
		try
		{
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		}
		catch (IOException e)
		{
			failed = true;
		}
	}

	private interface Write
	{
		void to(DataOutputStream out) throws IOException;
	}

	private void write(Write write)
	{
		if (output == null)
			return;
		try
		{
			write.to(output);
		}
		catch (IOException e)
		{
			failed = true;
		}
	}

	/**
	 * Closes the stream; false if any write failed.
	 */
	public boolean close()
	{
		write(out -> out.close());
		return !failed;
	}

	public void writeObjectHashID(int hashID)
	{
		write(out -> out.writeInt(hashID));
	}

	public void writeVersion(short version)
	{
		write(out -> out.writeShort(version));
	}

	public void writeCount(int count)
	{
		write(out -> out.writeInt(count));
	}

	public void writeInt(int value)
	{
		write(out -> out.writeInt(value));
	}

	public void writeDouble(double value)
	{
		write(out -> out.writeDouble(value));
	}

	public void writeUUID(UUID uuid)
	{
		write(out -> {
			out.writeLong(uuid.getMostSignificantBits());
			out.writeLong(uuid.getLeastSignificantBits());
		});
	}

	public void writeUnicodeString(String value)
	{
		write(out -> {
			out.writeInt(value.length());
			out.writeChars(value);
		});
	}
}
