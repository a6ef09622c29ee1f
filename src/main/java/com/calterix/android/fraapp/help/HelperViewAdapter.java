/*
 * Pager adapter that builds one HelperPageFragment for each position from the given GeoItem list.
 * The position, the image URL and the TEXT property reach the fragment through its argument
 * bundle. The page count is the size passed in, not items.size(), so the two must agree or getItem
 * fails on list access.
 */
package com.calterix.android.fraapp.help;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class HelperViewAdapter extends FragmentStatePagerAdapter{

    private int size = 0; 
    private ArrayList<GeoItem> items;
    private boolean isHigh = false;
    
    public HelperViewAdapter(FragmentManager fm, int size, ArrayList<GeoItem> items,boolean isHigh) { 
        super(fm);
        this.size = size;

        this.items = items;
        this.isHigh = isHigh;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new HelperPageFragment();
        // position runs from 0 to size minus 1, as getCount reports.
        GeoItem item = items.get(position);
        
        String url;
        // isHigh picks the PICTURE_X image instead of PICTURE.
        if (isHigh == false){
            url = item.getProperty("PICTURE");
        }
        else{
            url = item.getProperty("PICTURE_X");
        }
        
        String text = item.getProperty("TEXT");
        
        // The 2 is only a capacity hint, so storing three entries still works.
        Bundle args = new Bundle(2);
        args.putInt("index", position);
        args.putString("url", url);
        args.putString("text", text);
        f.setArguments(args);
        
        return f;
    }

    @Override
    public int getCount() {
        return size;
    }
    
}
