/*
 * True only when the LCID string is exactly "ZHO".
 */
package com.calterix.android.fraapp.data;

public class FRALanguageTools {
	public static boolean isChinese() {
		String LCID = FRAStrings.getLCIDString("LCID");
		
		return LCID.equals("ZHO");
	}
}
