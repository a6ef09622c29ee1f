/*
 * Collects a module's inline teasers and referenced items into one list sorted by TEASERSORT. The
 * module's ORDER property selects a TeaserSort, and the TEASERS and REFERENCES properties are
 * split into records. Each record's toGeoItem writes the sort key, and then the combined list is
 * sorted.
 */
package com.calterix.android.fraapp.teasers;

import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class TeaserTools {


    public static ArrayList<GeoItem> getGeoItemsOfModul(GeoItem param_geoItem){
        //Refs and Teaser as GeoItems
        ArrayList<GeoItem> result = new ArrayList<GeoItem>();

        ArrayList<Teaser> teaser_data = getTeaserOfModul(param_geoItem);
        ArrayList<TeaserReference> teaserRef_data  = getReferencesOfModul(param_geoItem);
        TeaserSort mySort = TeaserTools.getTeaserSort(param_geoItem);

        // Items whose conversion returns null, such as references to unknown UIDs, are left out.
        for(Teaser current_teaser : teaser_data){
            GeoItem current_teaserItem = current_teaser.toGeoItem(mySort);
            if(current_teaserItem != null) result.add(current_teaserItem);
        }
        
        for(TeaserReference current_teaserRef : teaserRef_data){
            GeoItem current_teaserRefItem = current_teaserRef.toGeoItem(mySort);
            if(current_teaserRefItem != null) result.add(current_teaserRefItem);
        }

        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "TEASERSORT";
        comparator.multi = 1;
        // Collections.sort is stable, so items with equal keys, as every item gets under POP, keep
        // this teasers-then-references order if the comparator reports them equal.
        Collections.sort(result, comparator);
        return result;
    }

    /**
     * Returns the TeaserSort
     */
    private static TeaserSort getTeaserSort(GeoItem geo){
        // A missing ORDER, or any value other than lastPublished or popularity, falls back to AZ;
        // matching is case-sensitive.
        String item_order = geo.getProperty("ORDER");
        if(item_order == null) return TeaserSort.AZ;

        if(item_order.equals("lastPublished")) {
            return TeaserSort.INVTS;
        }

        if(item_order.equals("popularity")){
            return TeaserSort.POP;
        }

        return TeaserSort.AZ;
    }


    /**
     * Returns a collection with all ItemRefs in Modul-GeoItem
     */
    private static ArrayList<TeaserReference> getReferencesOfModul(GeoItem item){
        ArrayList<TeaserReference> result = new ArrayList<TeaserReference>();

        String prop_teaserref = item.getProperty("REFERENCES");
        // Records are separated by semicolons and empty ones are skipped, so an empty property
        // yields no references and "a|1;;b|2" yields two.
        String[] temp_teasers_split = prop_teaserref.split(";");

        for(String current_teaserref : temp_teasers_split){
            if(current_teaserref.length() != 0){
                TeaserReference tmp_teaser = new TeaserReference();
                tmp_teaser.parse(current_teaserref);
                result.add(tmp_teaser);
            }
        }

        return result;
    }

    /**
     * Returns a collection with all Teasers in Modul-GeoItem
     */
    private static ArrayList<Teaser> getTeaserOfModul(GeoItem item){
        ArrayList<Teaser> result = new ArrayList<Teaser>();

        String prop_teaser = item.getProperty("TEASERS");
        // Uses the same splitting as for references; each non-empty record must have at least four
        // pipe fields for Teaser.parse.
        String[] temp_teaser_split = prop_teaser.split(";");

        for(String current_teaser : temp_teaser_split){
            if(current_teaser.length() != 0){
                Teaser tmp_teaser = new Teaser();
                tmp_teaser.parse(current_teaser);
                result.add(tmp_teaser);
            }
        }

        return result;
    }

    /**
     * Returns the first non-empty value of NAVTITLE, NAME and PAGETITLE, or null when all three
     * are empty.
     */
    public static String getDisplayTitle(GeoItem geo){

        if(geo.getProperty("NAVTITLE").equals("") == false)
            return geo.getProperty("NAVTITLE");
        else if(geo.getProperty("NAME").equals("") == false)
            return geo.getProperty("NAME");
        else if(geo.getProperty("PAGETITLE").equals("") == false)
            return geo.getProperty("PAGETITLE");

        return null;
    }

}
