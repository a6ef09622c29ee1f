/*
 * Lists the push and map-filter setting keys, each with a fixed int code from 0 to 8, and offers a
 * lookup from code back to constant.
 */
package com.calterix.android.fraapp.data;

import java.util.HashMap;
import java.util.Map;

public enum FRAMapSettings {
	SETTINGS_PUSH_TRAVELINFOS(0),
	SETTINGS_PUSH_FLIGHTS(1),

	SETTINGS_MAPFILTER_SHOPS(2),
	SETTINGS_MAPFILTER_RESTAURANTS(3),
	SETTINGS_MAPFILTER_SERVICES(4),
	SETTINGS_MAPFILTER_GATES(5),
	SETTINGS_MAPFILTER_OPENED(6),
	SETTINGS_MAPFILTER_SECURITYAREA(7),
	SETTINGS_MAPFILTER_PUBLICAREA(8);

	private int settingsKind;
	
	private FRAMapSettings(int i)
	{
		settingsKind = i;
	}
	
	public int getValue()
	{
		return settingsKind;
	}
	
	/**
	 * Filled by the static block, which runs after all constants exist, so values() is complete
	 * there.
	 */
	private static Map<Integer, FRAMapSettings> map = new HashMap<Integer, FRAMapSettings>();

	static {
		for (FRAMapSettings leg : FRAMapSettings.values()) {
			map.put(leg.settingsKind, leg);
		}
	}

	/**
	 * Returns null for a code with no constant, such as 9.
	 */
	public static FRAMapSettings valueOf(int legNumber) {
		return map.get(legNumber);
	}
}
