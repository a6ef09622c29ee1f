/*
 * Turns a list of GeoItem objects into list rows. Each row is a TeaserV2Item1x1 view inflated from
 * element_teaserv2item1x1 and handed the item at its position through setGeoItem. The list given
 * to the constructor backs the adapter, so getItem reads from it.
 */
package com.calterix.android.fraapp.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.listitems.TeaserV2Item1x1;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class TeaserV2Adapter extends ArrayAdapter<GeoItem> {

    private LayoutInflater inflater;
    private ArrayList<GeoItem> items;

    public TeaserV2Adapter(Context context, ArrayList<GeoItem> items) {
        // Resource id 0 is passed because getView inflates its own layout instead of letting
        // ArrayAdapter build views from a resource.
        super(context, 0, items); 
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // a fresh view is inflated for every position
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.element_teaserv2item1x1, null, false);
        
        // The root of element_teaserv2item1x1 must be a TeaserV2Item1x1, or this cast throws a
        // ClassCastException.
        TeaserV2Item1x1 item = (TeaserV2Item1x1)view;
        item.setGeoItem(getItem(position));
                
        return view;
    }


}
