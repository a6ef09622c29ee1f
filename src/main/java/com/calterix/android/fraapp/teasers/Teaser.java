/*
 * Holds one teaser link parsed from a pipe-separated record and turns it into a new GeoItem for
 * list display. TeaserTools calls parse on each record, then toGeoItem with the module's sort
 * mode, which decides the TEASERSORT key.
 */
package com.calterix.android.fraapp.teasers;

import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.geoitems.GeoItem;

import java.util.UUID;

public class Teaser extends Object {

    public String linkExternalRef;
    public String linkTitel;
    public String linkType;
    public String linkWindowTarget;
    public String mediaRef;


    /**
     * Each call builds a fresh item with a random UID, so two calls give distinct items, and the
     * media reference fills both PICTURE and LOGO.
     */
    public GeoItem toGeoItem(TeaserSort param_sort){
        GeoItem result = new GeoItem();
        result.setUid(UUID.randomUUID());
        result.addProperty("KIND", KindConsts.KindConsts_AOELINK);
        result.addProperty("NAME", this.linkTitel);
        result.addProperty("URL", this.linkExternalRef);
        result.addProperty("PICTURE", this.mediaRef);
        result.addProperty("LOGO", this.mediaRef);

        //TEASERSORT
        if(param_sort == TeaserSort.AZ)
            result.addProperty("TEASERSORT", this.linkTitel.toUpperCase());
        else if(param_sort == TeaserSort.POP)
            result.addProperty("TEASERSORT", "");
        else
            result.addProperty("TEASERSORT", "9999999");

        return result;
    }

    public void parse(String text){
        // The record needs at least four fields or indexing throws; split drops trailing empty
        // fields, so "u|t|x|_blank|" has four parts and mediaRef becomes empty.
        String[] temp_split_bar = text.split("\\|");
        this.linkExternalRef = temp_split_bar[0];
        this.linkTitel = temp_split_bar[1];
        this.linkType = temp_split_bar[2];
        this.linkWindowTarget = temp_split_bar[3];
        if(temp_split_bar.length >= 5){
            this.mediaRef = temp_split_bar[4];
        }
        else{
            this.mediaRef = "";
        }

    }

}
