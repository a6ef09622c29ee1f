package com.calterix.android.fraapp.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for the web service payloads, on android.util.Base64.
 */
public class FRADataBase64
{
	public static byte[] decode(String data)
	{
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Encodes len bytes from offset on one line, without line breaks.
	 */
	public static byte[] encode(byte[] data, int offset, int len)
	{
		return Base64.encode(data, offset, len, Base64.NO_WRAP);
	}

	/**
	 * Decodes to bytes and reads them as UTF-8 text.
	 */
	public static String decodeString(String data)
	{
		return new String(decode(data), StandardCharsets.UTF_8);
	}
}
