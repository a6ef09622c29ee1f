/*
 * Starts one LoadSubcategoryTask for each entry in FRAData's aoeSubcategories and indexes the
 * tasks by the entry's ID. Each task gets the entry's TEXTONLY, PRIORITY, MINLEVEL and MAXLEVEL
 * values, and its MAPICON value is passed to execute. The map is filled as tasks start, so
 * getCategoryWithBitmapLoader may return tasks that are still running.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.geoitems.GeoItem;

import java.util.HashMap;
import java.util.List;

public class SubcategoryLoader {

    private HashMap<String, LoadSubcategoryTask> categoryWithBitmapLoader;

    public SubcategoryLoader() {
        categoryWithBitmapLoader = new HashMap<String, LoadSubcategoryTask>();
    }

    public void startLoadItems() {
        List<GeoItem> poiItems = FRAData.getInstance().aoeSubcategories;
        for (GeoItem poi : poiItems) {

            String textOnly = poi.getProperty("TEXTONLY");

            String strPrio = poi.getProperty("PRIORITY");
            String strMinLevel = poi.getProperty("MINLEVEL");
            String strMaxLevel = poi.getProperty("MAXLEVEL");
            LoadSubcategoryTask bitmapLoader = new LoadSubcategoryTask(textOnly, strPrio, strMinLevel, strMaxLevel);
            bitmapLoader.execute(poi.getProperty("MAPICON"));
            String id = poi.getProperty("ID");
            // Every task is executed, but when IDs repeat only the first task is stored and given
            // its ID; later tasks with the same ID run without being indexed.
            if (!categoryWithBitmapLoader.containsKey(id)) {
                bitmapLoader.setId(id);
                categoryWithBitmapLoader.put(id, bitmapLoader);
            }
        }
    }

    public HashMap<String, LoadSubcategoryTask> getCategoryWithBitmapLoader() {
        return categoryWithBitmapLoader;
    }
}
