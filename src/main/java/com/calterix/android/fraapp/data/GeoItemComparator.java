/*
 * Orders GeoItems by one property, compared case-insensitively; multi scales the result, so -1
 * reverses and 0 makes all items equal.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.geoitems.GeoItem;

import java.util.Comparator;

public class GeoItemComparator implements Comparator<GeoItem> 
{
	public String key;
	public int multi;
	
	public Boolean change = false;

	@Override
	public int compare(GeoItem left, GeoItem right) 
	{
		String keyValue1 = left.getProperty(key);
		String keyValue2 = right.getProperty(key);		

	 	// change reverses the order except when sorting by NAME.
	 	if (key.equals("NAME") || !change)
	 		return keyValue1.toLowerCase().compareTo(keyValue2.toLowerCase())*multi;
	 	else
	 		return keyValue2.toLowerCase().compareTo(keyValue1.toLowerCase())*multi;
	}
}
