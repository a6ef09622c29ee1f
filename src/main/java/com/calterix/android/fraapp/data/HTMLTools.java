package com.calterix.android.fraapp.data;

public class HTMLTools
{
	/**
	 * Null gives "". Umlauts, accents and apostrophes become entities, then existing &amp;, &lt;
	 * and &gt; are turned back into characters, so the order of these replacements decides the
	 * output.
	 */
	public static String replaceSpecialChars(String text)
	{
		if (text == null)
			return "";
		
		return text
			.replaceAll("ä", "&auml;")
			.replaceAll("Ä", "&Auml;")
			.replaceAll("ö", "&ouml;")
			.replaceAll("Ö", "&Ouml;")
			.replaceAll("ü", "&uuml;")
			.replaceAll("Ü", "&Uuml;")
			.replaceAll("ß", "&szlig;")
			.replaceAll("à", "&agrave;")
			.replaceAll("é", "&eacute;")
			.replaceAll("è", "&egrave;")
			.replaceAll("'", "&apos;")
			.replaceAll("´", "&apos;")
			.replaceAll("&amp;", "&")
			.replaceAll("&lt;", "<")
			.replaceAll("&gt;", ">");
	}
}
