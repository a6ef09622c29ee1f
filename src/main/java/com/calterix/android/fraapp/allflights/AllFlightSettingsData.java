/*
 * Holds one process-wide AllFlightSettings object, created eagerly; every caller of
 * getInstance().getSettings() shares and edits that same object until setSettings or setInstance
 * swaps it.
 */
package com.calterix.android.fraapp.allflights;

public class AllFlightSettingsData {
	private static AllFlightSettingsData instance = new AllFlightSettingsData();
	private AllFlightSettings settings = new AllFlightSettings();
		
	public static AllFlightSettingsData getInstance() {
		return instance;
	}

	public static void setInstance(AllFlightSettingsData instance) {
		AllFlightSettingsData.instance = instance;
	}
	
	public void setSettings(AllFlightSettings settings) {
		this.settings = settings;
	}
	
	public AllFlightSettings getSettings() {
		return settings;
	}
}
