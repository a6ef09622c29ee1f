package com.calterix.android.fraapp.flights;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes what Deserializer reads. Callers expect no checked exception, so a write error is dropped.
 */
public class Serializer
{
	private DataOutputStream output;

	public Serializer(DataOutputStream output)
	{
		this.output = output;
	}

	public void writeString(String value)
	{
		try {
			output.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
		}
	}

	public void writeInt(int value)
	{
		try {
			output.writeInt(value);
		} catch (IOException e) {
		}
	}

	public void writeShort(short value)
	{
		try {
			output.writeShort(value);
		} catch (IOException e) {
		}
	}
}
