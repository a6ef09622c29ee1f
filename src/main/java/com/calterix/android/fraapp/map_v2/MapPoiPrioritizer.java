/*
 * Sorts location items into gates and eleven priority buckets of basic POIs. Each item is matched
 * to a subcategory marker by its first tag. Items with no tag, or with no marker for that tag, are
 * dropped.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;
import java.util.HashMap;

public class MapPoiPrioritizer {


    public DrawablePois prioritize(ArrayList<GeoItem> pois, SubcategoryLoader imageLoader) {

        HashMap<String, LoadSubcategoryTask> entries = imageLoader.getCategoryWithBitmapLoader();
        ArrayList<Gate> gates = new ArrayList<Gate>();
        ArrayList<BasicPoi>[] prioritizedPois = initPrioritizedPois();

        for (GeoItem item : pois) {
            // Every item is cast, so the list must hold only position items.
            GeoPosItem posItem = (GeoPosItem) item;
            String tag = getTag(posItem);

            if (tag == null || tag.isEmpty()) continue;
            if (!entries.containsKey(tag)) continue;
            LoadSubcategoryTask marker = entries.get(tag);


            // The gate test ignores case, but the marker lookup above is exact, so the tag must
            // match a marker key exactly to get this far.
            if (tag.toLowerCase().equals("gate")) {
                int minLevel = parseIntOrDefault(marker.getMinLevel(), Integer.MIN_VALUE);
                int maxLevel = parseIntOrDefault(marker.getMaxLevel(), Integer.MAX_VALUE);
                gates.add(new Gate(posItem, marker, minLevel, maxLevel, posItem.getProperty("NAME")));
            } else {
                prioritizedPois = prioritizePoi(entries.get(tag).getPriority(), posItem, marker, prioritizedPois);
            }
        }

        return new DrawablePois(gates, prioritizedPois);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so a
     * missing bound becomes the default. For the level bounds this makes them unbounded.
     */
    private int parseIntOrDefault(String input, int def) {
        int out = def;
        try{
            out = Integer.parseInt(input);
        } catch(NumberFormatException e){
            e.printStackTrace();
        }
        return out;
    }

    /**
     * For TAGS "cafe;food" this gives "cafe". When TAGS has no semicolon, the whole value is the
     * tag.
     */
    private String getTag(GeoPosItem posItem) {
        return posItem.getProperty("TAGS").split(";")[0];
    }

    /**
     * Creates slots 0 to 10, so marker priorities must fall in that range to index the array.
     */
    private ArrayList<BasicPoi>[] initPrioritizedPois() {
        @SuppressWarnings("unchecked")
        ArrayList<BasicPoi>[] prioritizedPois = new ArrayList[11];
        for (int i = 0; i <= 10; i++) {
            prioritizedPois[i] = new ArrayList<BasicPoi>();
        }
        return prioritizedPois;
    }

    /**
     * A non-numeric priority drops the item silently. The item is marked text-only only when the
     * marker's flag is exactly "TRUE".
     */
    private ArrayList<BasicPoi>[] prioritizePoi(String priority, GeoPosItem item, LoadSubcategoryTask marker, ArrayList<BasicPoi>[] prioritizedPois) {

        int priorityInt;
        try {
            priorityInt = Integer.parseInt(priority);
        } catch (NumberFormatException e) {
            return prioritizedPois;
        }

        int minLevel = parseIntOrDefault(marker.getMinLevel(), Integer.MIN_VALUE);
        int maxLevel = parseIntOrDefault(marker.getMaxLevel(), Integer.MAX_VALUE);
        String textOnly = marker.getTextOnly();
        boolean hasNoPng = false;
        if (textOnly != null && textOnly.equals("TRUE")) {
            hasNoPng = true;
        }
        prioritizedPois[priorityInt].add(new BasicPoi(item,marker,minLevel,maxLevel,hasNoPng, item.getProperty("ID")));
        return prioritizedPois;
    }
}
