package com.calterix.android.fraapp.taxrefund;

public class CurrencyParser {
	public CurrencyResult result; 

	
	/**
	 * Reads Valid, TS and Val by plain text search; if any tag pair is missing or Val holds no
	 * number it returns early and result keeps its previous value.
	 */
	public void parse(String xml) {
		CurrencyResult result = new CurrencyResult();
		int startTagPos;
		int endTagPos;
		
		//get valid
		startTagPos = xml.indexOf("<Valid>");
		endTagPos = xml.indexOf("</Valid>", startTagPos);
		if (startTagPos < 0 || endTagPos < 0) return;
		// Skips the opening tag: "<Valid>" is 7 characters, "<TS>" 4, "<Val>" 5.
		startTagPos += 7;
		
		result.valid = Boolean.parseBoolean( xml.substring(startTagPos, endTagPos) );
		
		//get ts
		startTagPos =  xml.indexOf("<TS>");
		endTagPos = xml.indexOf("</TS>", startTagPos);
		if (startTagPos < 0 || endTagPos < 0) return;
		startTagPos += 4;
	
		result.ts = xml.substring(startTagPos, endTagPos);
	
		//get value
		startTagPos =  xml.indexOf("<Val>");
		endTagPos = xml.indexOf("</Val>", startTagPos);
		if (startTagPos < 0 || endTagPos < 0) return;
		startTagPos += 5;
	
		try {
			result.value = Double.parseDouble(xml.substring(startTagPos, endTagPos));
		} catch (NumberFormatException e) {
			return;
		}
		
		this.result = result;
	}
}
