/*
 * Points to an existing GeoItem by UID, parsed from a "uid|relevance" record, and tags that item
 * with a TEASERSORT key for the module list.
 */
package com.calterix.android.fraapp.teasers;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.geoitems.GeoItem;

public class TeaserReference extends Object {

    public String relevance;
    public String uid;


    public void parse(String text){
        String[] temp_split_bar = text.split("\\|");
        this.uid = temp_split_bar[0];
        this.relevance = temp_split_bar[1];
    }

    public GeoItem toGeoItem(TeaserSort param_sort){
        // Returns null when no item has this UID, and TeaserTools drops such references; otherwise
        // the key is set on the item that getItemByUID returned.
        GeoItem result = FRAData.getInstance().getItemByUID(this.uid);
        if(result == null) return null;
        if(param_sort == TeaserSort.AZ) {
            String temp_title = TeaserTools.getDisplayTitle(result);
            result.addProperty("TEASERSORT", temp_title == null ? "" : temp_title.toUpperCase());
        }
        else if(param_sort == TeaserSort.POP)
            result.addProperty("TEASERSORT", "");
        else
            result.addProperty("TEASERSORT", result.getProperty("INVTS"));

        return result;
    }

}
