/*
 * Provides an identifier in MAC-address form that persists across launches. It is made of random
 * bytes once, cached in a static field, and saved in FRASettings. The two getMac overloads differ
 * only in the context they use. getRealMac instead reads the hardware address of the wlan0
 * interface.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;

import com.calterix.android.fraapp.tabs.TabsActivity;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class FRAMac {
	/**
	 * Shared cache for both overloads. Once it is set, the settings are never read again in this
	 * process.
	 */
	static String it_mac = null;
	
	public static String getMac()
	{
		if (it_mac != null)
		{
			return it_mac;
		}
		
		it_mac = FRASettings.getString(TabsActivity.getInstance(), FRASettings.SETTINGS_MAC, "");
		
		// An empty stored value means no identifier has been made yet.
		if (it_mac.length() != 0)
		{
			return it_mac;
		}
		
		// Six random two-digit hex parts joined by colons give a value such as 3A:0F:B2:07:C4:19.
		it_mac = createMACPart() + ":" + createMACPart() 	 
		+ ":" + createMACPart() + ":" + createMACPart()	 	 
		+ ":" + createMACPart() + ":" + createMACPart();
		
		// Integer.toHexString returns lower case, so the value is upper-cased before it is stored.
		it_mac = it_mac.toUpperCase();
		
		FRASettings.setString(TabsActivity.getInstance(), FRASettings.SETTINGS_MAC, it_mac);
		
		return it_mac;
	}
	
	private static String createMACPart()
	{
		// Math.random() is in [0, 1), so the product truncates to a value from 0 to 255.
		int i = (int) (Math.random()* 256)%256;
		
		if (i < 0)
			i *= -1;

		String s = Integer.toHexString(i);
		
		// Pads single digits, so 10 becomes "a" and then "0a".
		if (s.length() == 1)
		{
			s = "0" + s;
		}
		
		return s;
	}

	public static String getMac(Context applicationContext) {
		if (it_mac != null)
		{
			return it_mac;
		}
		
		it_mac = FRASettings.getString(applicationContext, FRASettings.SETTINGS_MAC, "");
		
		if (it_mac.length() != 0)
		{
			return it_mac;
		}
		
		it_mac = createMACPart() + ":" + createMACPart()
		+ ":" + createMACPart() + ":" + createMACPart()	 	 
		+ ":" + createMACPart() + ":" + createMACPart();
		
		it_mac = it_mac.toUpperCase();
		
		FRASettings.setString(applicationContext, FRASettings.SETTINGS_MAC, it_mac);
		
		return it_mac;		
	}
	
	public static String getRealMac(Context context) {
		String macSerial = "";

		try {
			// Only the interface named wlan0 is used, with the name compared ignoring case. An
			// empty string is returned when it is absent, has no address, or when enumeration
			// throws.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if(!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// %02X prints a negative byte as unsigned, so -1 becomes FF, and each byte is
					// followed by a colon.
					res1.append(String.format("%02X:",b));
				}

				if (res1.length() > 0) {
					// Removes the trailing colon left by the loop.
					res1.deleteCharAt(res1.length() - 1);
				}

				macSerial = res1.toString();

				break;
			}
		} catch (Exception ex) {
		}
		return macSerial;
	}
}
