/*
 * Sorts MapPOI objects by descending priority: negating Integer.compare puts priority 5 before
 * priority 2.
 */
package com.calterix.android.fraapp.map_v2;

import java.util.Comparator;

public class MapPOIComparator implements Comparator<MapPOI> {
	 @Override
     public int compare(MapPOI o1, MapPOI o2) {	    	
         return -Integer.compare(o1.priority, o2.priority);
     }
}
