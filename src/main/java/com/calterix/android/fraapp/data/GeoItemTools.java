/*
 * Builds a human-readable location line for a GeoItem from its TERMINAL, AREA, FLOOR, LEVEL and
 * COUNTERS properties, using FRAStrings labels joined by ", ". Items of kind IKAIRLINE that yield
 * no text of their own borrow the text of the first location named in their LOCATION property,
 * found through a uid map built lazily from FRAData.locations on the first call.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.geoitems.GeoItem;

import java.util.HashMap;

public class GeoItemTools
{
	/**
	 * Filled once, on the first getLocationText call, and never rebuilt, so locations added to
	 * FRAData afterwards are not found.
	 */
	private static HashMap<String, GeoItem> uidToLocation;
	private static boolean uidToLocationLoaded;
	
	static
	{
		uidToLocation = new HashMap<String, GeoItem>();
	}
	
	private static void initUidToLocation()
	{
		FRAData data = FRAData.getInstance();
		
		for (GeoItem geoItem : data.locations)
		{
			// With duplicate uids, the first location in the list is kept.
			if (!uidToLocation.containsKey(geoItem.getUid().toString()))
			{
				uidToLocation.put(geoItem.getUid().toString(), geoItem);
			}
		}
		
		uidToLocationLoaded = true;
	}
	
	private static boolean isNotNullNotEmpty(String str)
	{
		return str != null && !str.isEmpty();
	}
	
	public static String getLocationText(GeoItem p_Item)
	{
		if (!uidToLocationLoaded)
			initUidToLocation();
			
		StringBuilder sb = new StringBuilder();
		
		
		if (p_Item.hasProperty("TERMINAL"))
		{
			if (FRALanguageTools.isChinese())
			{
				// The regex keeps only digits and dots, so TERMINAL "T1" gives "1"; Chinese puts
				// the number before the label, other languages after it.
				sb.append(p_Item.getProperty("TERMINAL").replaceAll("[^\\d.]", "") + " " + FRAStrings.getLCIDString("POIS.TERMINAL"));
			}
			else
				sb.append(FRAStrings.getLCIDString("POIS.TERMINAL") + " " + p_Item.getProperty("TERMINAL").replaceAll("[^\\d.]", ""));
		}
		
		if (p_Item.hasProperty("AREA") && p_Item.getProperty("AREA") != null && !p_Item.getProperty("AREA").isEmpty())
		{
			String area = p_Item.getProperty("AREA");
			// Airside items, where LANDSIDE is not "TRUE", get the gate label; landside items pick
			// a label from their terminal and level.
			Boolean isLandSide = p_Item.getProperty("LANDSIDE").equalsIgnoreCase("TRUE");
			if (isLandSide)
			{
				String terminal = p_Item.getProperty("TERMINAL");
				if (terminal.equalsIgnoreCase("T1"))
				{
					String level = p_Item.getProperty("LEVEL");
					// On T1 landside the level picks the label: 2 or 3 hall, 1 arrival, 0 mall,
					// anything else the generic area label.
					if (level.equalsIgnoreCase("2") || level.equalsIgnoreCase("3"))
					{
						sb.append(", ");
						sb.append(FRAStrings.getLCIDString("POIS.HALL") + " " + area);
					}
					else if (level.equalsIgnoreCase("1"))
					{
						sb.append(", ");
						sb.append(FRAStrings.getLCIDString("POIS.ARRIVAL") + " " + area);
					}
					else if (level.equalsIgnoreCase("0"))
					{
						sb.append(", ");
						sb.append(FRAStrings.getLCIDString("POIS.MALL") + " " + area);
					}
					else
					{
						sb.append(", ");
						sb.append(FRAStrings.getLCIDString("POIS.AREA") + " " + area);
					}
				}
				else if (terminal.equalsIgnoreCase("T2"))
				{
					String level = p_Item.getProperty("LEVEL");
					String zone = p_Item.getProperty("ZONE");
					// As in the other branches, a ", " separator is added before these T2
					// entries.
					sb.append(", ");
					if (level.equalsIgnoreCase("3") && zone.equalsIgnoreCase("SHOPPINGPLAZA"))
					{
						sb.append(FRAStrings.getLCIDString("POIS.SHOPPINGPLAZA"));
					}
					else if (level.equalsIgnoreCase("4") && zone.equalsIgnoreCase("FOODPLAZA"))
					{
						sb.append(FRAStrings.getLCIDString("POIS.FOODPLAZA"));
					}
					else
					{
						sb.append(FRAStrings.getLCIDString("POIS.HALL") + " " + area);
					}
				}
			}
			else
			{
				sb.append(", ");
				sb.append(FRAStrings.getLCIDString("POIS.GATE") + " " + area);
			}
		}
		
		if (p_Item.hasProperty("FLOOR") && p_Item.getProperty("FLOOR") != null && !p_Item.getProperty("FLOOR").isEmpty())
		{
			if (sb.length() != 0)
				sb.append(", ");
			sb.append(FRAStrings.getLCIDString("POIS.LEVEL") + " " + p_Item.getProperty("FLOOR"));
		} 
		
		// LEVEL is appended here even when it already chose the area label above, so a T1 item can
		// read "..., <hall> A, <level> 2".
		if (p_Item.hasProperty("LEVEL") && p_Item.getProperty("LEVEL") != null && !p_Item.getProperty("LEVEL").isEmpty())
		{
			if (sb.length() != 0)
				sb.append(", ");
			sb.append(FRAStrings.getLCIDString("POIS.LEVEL") + " " + p_Item.getProperty("LEVEL"));
		} 
		
		if (p_Item.hasProperty("COUNTERS") && p_Item.getProperty("COUNTERS") != null && !p_Item.getProperty("COUNTERS").isEmpty())
		{
			if (sb.length() != 0)
				sb.append(", ");
			sb.append(FRAStrings.getLCIDString("POIS.COUNTER") + " " + p_Item.getProperty("COUNTERS"));
		}
		
		String tempText = sb.toString();
		if (tempText == null || tempText.isEmpty())
		{

			// The text of the first listed location is returned instead, computed by this same
			// method.
			if (p_Item.getProperty("KIND").equalsIgnoreCase("IKAIRLINE"))
			{
				if (p_Item.hasProperty("LOCATION"))
				{
					if (uidToLocation.containsKey(getFirstLocationUid(p_Item.getProperty("LOCATION"))))
					{
						String location = getFirstLocationUid(p_Item.getProperty("LOCATION"));
						GeoItem locationItem = uidToLocation.get(location);
						return getLocationText(locationItem);
					}
				}
			}
		}
		
		return tempText;
	}
	
	/**
	 * Takes the part before the first ";", so "12;34" gives "12"; null or empty input gives "".
	 */
	private static String getFirstLocationUid(String location)
	{
		if (isNotNullNotEmpty(location))
		{
			String locArray[] = location.split(";");
			return locArray[0];
		}	
		
		return "";
	}
	
	/**
	 * Always writes both labels, unlike getLocationText; a missing TERMINAL or AREA appears as
	 * "null" through string concatenation.
	 */
	public static String getTerminalAreaText(GeoItem p_Item)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(FRAStrings.getLCIDString("POIS.TERMINAL") + " ");
		sb.append(p_Item.getProperty("TERMINAL") + ", ");
		sb.append(FRAStrings.getLCIDString("POIS.AREA") + " ");
		sb.append(p_Item.getProperty("AREA"));
		
		return sb.toString();
	}
}
